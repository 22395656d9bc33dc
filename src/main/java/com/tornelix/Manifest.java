package com.tornelix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tornelix.permission.C2D_MESSAGE";
    }
}
