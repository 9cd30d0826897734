package com.nordanix.android.thawk11;

public final class R {

	public static final class raw {
		public static final int r_1 = 0x7f040000;
		public static final int r_10 = 0x7f040001;
		public static final int r_108 = 0x7f040002;
		public static final int r_10b = 0x7f040003;
		public static final int r_10c = 0x7f040004;
		public static final int r_10d = 0x7f040005;
		public static final int r_11 = 0x7f040006;
		public static final int r_116 = 0x7f040007;
		public static final int r_11a = 0x7f040008;
		public static final int r_12 = 0x7f040009;
		public static final int r_122 = 0x7f04000a;
		public static final int r_127 = 0x7f04000b;
		public static final int r_128 = 0x7f04000c;
		public static final int r_12f = 0x7f04000d;
		public static final int r_13 = 0x7f04000e;
		public static final int r_135 = 0x7f04000f;
		public static final int r_14 = 0x7f040010;
		public static final int r_144 = 0x7f040011;
		public static final int r_15 = 0x7f040012;
		public static final int r_157 = 0x7f040013;
		public static final int r_15d = 0x7f040014;
		public static final int r_16 = 0x7f040015;
		public static final int r_166 = 0x7f040016;
		public static final int r_167 = 0x7f040017;
		public static final int r_170 = 0x7f040018;
		public static final int r_17c = 0x7f040019;
		public static final int r_180 = 0x7f04001a;
		public static final int r_183 = 0x7f04001b;
		public static final int r_185 = 0x7f04001c;
		public static final int r_18e = 0x7f04001d;
		public static final int r_18f = 0x7f04001e;
		public static final int r_195 = 0x7f04001f;
		public static final int r_19c = 0x7f040020;
		public static final int r_1ac = 0x7f040021;
		public static final int r_1b1 = 0x7f040022;
		public static final int r_1cc = 0x7f040023;
		public static final int r_1dd = 0x7f040024;
		public static final int r_1df = 0x7f040025;
		public static final int r_1e2 = 0x7f040026;
		public static final int r_1f1 = 0x7f040027;
		public static final int r_1f2 = 0x7f040028;
		public static final int r_1f3 = 0x7f040029;
		public static final int r_1f4 = 0x7f04002a;
		public static final int r_1f5 = 0x7f04002b;
		public static final int r_1f6 = 0x7f04002c;
		public static final int r_1f7 = 0x7f04002d;
		public static final int r_1f8 = 0x7f04002e;
		public static final int r_1f9 = 0x7f04002f;
		public static final int r_1fa = 0x7f040030;
		public static final int r_1fb = 0x7f040031;
		public static final int r_1fc = 0x7f040032;
		public static final int r_1fd = 0x7f040033;
		public static final int r_1fe = 0x7f040034;
		public static final int r_1ff = 0x7f040035;
		public static final int r_2 = 0x7f040036;
		public static final int r_200 = 0x7f040037;
		public static final int r_201 = 0x7f040038;
		public static final int r_202 = 0x7f040039;
		public static final int r_203 = 0x7f04003a;
		public static final int r_204 = 0x7f04003b;
		public static final int r_3 = 0x7f04003c;
		public static final int r_4 = 0x7f04003d;
		public static final int r_5 = 0x7f04003e;
		public static final int r_6 = 0x7f04003f;
		public static final int r_7 = 0x7f040040;
		public static final int r_8 = 0x7f040041;
		public static final int r_9 = 0x7f040042;
		public static final int r_a = 0x7f040043;
		public static final int r_b = 0x7f040044;
		public static final int r_c = 0x7f040045;
		public static final int r_d = 0x7f040046;
		public static final int r_e = 0x7f040047;
		public static final int r_f = 0x7f040048;
	}
	

	public static final class drawable {
		public static final int icon=0x7f020000;
	}
	public static final class layout {
		public static final int main=0x7f030000;
	}
	public static final class string {
		public static final int app_name= 0x7f050000;
	}
	
    public static final class attr {
    }
}
