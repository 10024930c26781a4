/*
 * Stand-in for a Play services internal marker annotation, which no registry serves here.
 */
package com.google.android.gms.internal;

public @interface awp {
}
