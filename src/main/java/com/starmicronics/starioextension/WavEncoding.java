/*
 * Audio formats WavParser derives from the format tag, else Unknown.
 */
package com.starmicronics.starioextension;

public enum WavEncoding {
   Unknown,
   Linear_PCM,
   MS_ADPCM,
   IBM_CSVD,
   A_Law,
   Micro_Law;
}
