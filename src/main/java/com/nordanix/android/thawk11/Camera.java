package com.nordanix.android.thawk11;

// compile skeleton: replaced by the gameplay work
class Camera {
    static void init(int canvasHeight, int copingHeight, int halfWidth, int rampHeight, int nearHeight, int a, int b) {}
    static void set_z(int z) {}
    static void new_position(int x, int y) {}
    static int get_x(int z) { return 0; }
    static int get_x_for_pipe(int z) { return 0; }
    static int get_y(int x, int y) { return 0; }
}
