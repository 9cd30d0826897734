/*
 * Pairs each raw resource name with its generated Android resource id by position: raw_id[i] names
 * the entry whose id is raw_value[i], so a name is resolved by finding its index in raw_id and
 * reading the same index in raw_value.
 */
package com.nordanix.android.thawk11;

public final class RR {

	
	/**
	 * Both arrays must keep the same length and order; adding or removing a name here without the
	 * matching change in raw_value shifts every later mapping.
	 */
	public static final String[] raw_id = {
		"r_1","r_10","r_108","r_10b","r_10c","r_10d","r_11","r_116","r_11a",
		"r_12","r_122","r_127","r_128","r_12f","r_13","r_135","r_14","r_144","r_15",
		"r_157","r_15d","r_16","r_166","r_167","r_170","r_17c","r_180","r_183","r_185",
		"r_18e","r_18f","r_195","r_19c","r_1ac","r_1b1","r_1cc","r_1dd","r_1df","r_1e2","r_1f1",
		"r_1f2","r_1f3","r_1f4","r_1f5","r_1f6","r_1f7","r_1f8","r_1f9","r_1fa",
		"r_1fb","r_1fc","r_1fd","r_1fe","r_1ff","r_2","r_200","r_201","r_202","r_203",
		"r_204","r_3","r_4","r_5","r_6","r_7","r_8","r_9","r_a","r_b",
		"r_c","r_d","r_e","r_f"
	};
			

	/**
	 * The ids come from the generated R.raw class, so each listed resource must exist under
	 * res/raw or this class will not compile.
	 */
	public static final int[] raw_value = {
		R.raw.r_1,R.raw.r_10,R.raw.r_108,R.raw.r_10b,R.raw.r_10c,R.raw.r_10d,R.raw.r_11,
		R.raw.r_116,R.raw.r_11a,R.raw.r_12,R.raw.r_122,R.raw.r_127,R.raw.r_128,
		R.raw.r_12f,R.raw.r_13,R.raw.r_135,R.raw.r_14,R.raw.r_144,R.raw.r_15,
		R.raw.r_157,R.raw.r_15d,R.raw.r_16,R.raw.r_166,R.raw.r_167,R.raw.r_170,
		R.raw.r_17c,R.raw.r_180,R.raw.r_183,R.raw.r_185,R.raw.r_18e,R.raw.r_18f,
		R.raw.r_195,R.raw.r_19c,R.raw.r_1ac,R.raw.r_1b1,R.raw.r_1cc,R.raw.r_1dd,R.raw.r_1df,R.raw.r_1e2,
		R.raw.r_1f1,R.raw.r_1f2,R.raw.r_1f3,R.raw.r_1f4,R.raw.r_1f5,R.raw.r_1f6,R.raw.r_1f7,R.raw.r_1f8,
		R.raw.r_1f9,R.raw.r_1fa,R.raw.r_1fb,R.raw.r_1fc,R.raw.r_1fd,R.raw.r_1fe,R.raw.r_1ff,R.raw.r_2,
		R.raw.r_200,R.raw.r_201,R.raw.r_202,R.raw.r_203,R.raw.r_204,R.raw.r_3,R.raw.r_4,R.raw.r_5,
		R.raw.r_6,R.raw.r_7,R.raw.r_8,R.raw.r_9,R.raw.r_a,R.raw.r_b,R.raw.r_c,R.raw.r_d,R.raw.r_e,R.raw.r_f
	};
}
