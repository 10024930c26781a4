/*
 * Holds three read-only video flags, start muted, custom controls and click to expand, copied once
 * from the zzma fields a, b and c in the constructor and afterwards only read through the getters.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.awp;
import com.google.android.gms.internal.zzma;

@awp
public final class VideoOptions {

  public VideoOptions(zzma options) {
    startMuted = options.a;
    customControlsRequested = options.b;
    clickToExpandRequested = options.c;
  }


  private final boolean startMuted;
  private final boolean customControlsRequested;
  private final boolean clickToExpandRequested;


  public final boolean getClickToExpandRequested() {
    return clickToExpandRequested;
  }

  public final boolean getCustomControlsRequested() {
    return customControlsRequested;
  }

  public final boolean getStartMuted() {
    return startMuted;
  }

}
