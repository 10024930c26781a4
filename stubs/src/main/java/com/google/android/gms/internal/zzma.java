/*
 * Stand-in for the Play services internal video options (start muted, custom controls, click to
 * expand), which no registry serves here.
 */
package com.google.android.gms.internal;

public final class zzma {

    public final boolean a;
    public final boolean b;
    public final boolean c;

    public zzma(boolean a, boolean b, boolean c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
