/*
 * Parses a WAV byte array into a WavInfo. It checks three four-byte tags at offsets 0, 8 and 12
 * and reads the format fields as little-endian values from offsets 16 to 35. It then scans forward
 * from 36 for the data tag, reads its size, clamps it to the bytes available and copies the
 * samples. Every rejection throws IllegalArgumentException with the same message; an unknown
 * format tag is recorded as Unknown rather than rejected.
 */
package com.starmicronics.starioextension;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class WavParser {
   /**
    * 44 bytes leaves room for the tags, the fields up to offset 35, and a data tag plus size at 36
    * to 43.
    */
   private static final int MIN_HEADER_SIZE = 44;

   public static WavInfo parse(byte[] wavSource) {
      if(wavSource.length < 44) {
         throw new IllegalArgumentException("Unsupported sound format. Please refer to the SDK manual for supported format.");
      } else {
         WavInfo info = new WavInfo();
         if(wavSource[0] == 82 && wavSource[1] == 73 && wavSource[2] == 70 && wavSource[3] == 70) {
            if(wavSource[8] != 87 || wavSource[9] != 65 || wavSource[10] != 86 || wavSource[11] != 69) {
               throw new IllegalArgumentException("Unsupported sound format. Please refer to the SDK manual for supported format.");
            } else if(wavSource[12] != 102 || wavSource[13] != 109 || wavSource[14] != 116 || wavSource[15] != 32) {
               throw new IllegalArgumentException("Unsupported sound format. Please refer to the SDK manual for supported format.");
            } else {
               // Each field is copied out and read through a little-endian ByteBuffer;
               // copyOfRange's end is exclusive, so 16 to 20 is four bytes.
               info.setChunkSizeField(ByteBuffer.wrap(Arrays.copyOfRange(wavSource, 16, 20)).order(ByteOrder.LITTLE_ENDIAN).getInt());
               info.setEncoding(formatFromTag(ByteBuffer.wrap(Arrays.copyOfRange(wavSource, 20, 22)).order(ByteOrder.LITTLE_ENDIAN).getShort()));
               info.setChannels(ByteBuffer.wrap(Arrays.copyOfRange(wavSource, 22, 24)).order(ByteOrder.LITTLE_ENDIAN).getShort());
               info.setSampleRate(ByteBuffer.wrap(Arrays.copyOfRange(wavSource, 24, 28)).order(ByteOrder.LITTLE_ENDIAN).getInt());
               info.setByteRate(ByteBuffer.wrap(Arrays.copyOfRange(wavSource, 28, 32)).order(ByteOrder.LITTLE_ENDIAN).getInt());
               info.setBlockAlign(ByteBuffer.wrap(Arrays.copyOfRange(wavSource, 32, 34)).order(ByteOrder.LITTLE_ENDIAN).getShort());
               short bitsPerSample = ByteBuffer.wrap(Arrays.copyOfRange(wavSource, 34, 36)).order(ByteOrder.LITTLE_ENDIAN).getShort();
               info.setBitsPerSample(bitsPerSample);
               boolean found = false;

               // Search for the "data" chunk
               int index;
               // The first match wins; the fmt size field is not used to skip chunks. The last
               // start position tried is length - 5.
               for(index = 36; index < wavSource.length - 4; ++index) {
                  if(wavSource[index] == 100 && wavSource[index + 1] == 97 && wavSource[index + 2] == 116 && wavSource[index + 3] == 97) {
                     found = true;
                     break;
                  }
               }

               if(!found) {
                  throw new IllegalArgumentException("Unsupported sound format. Please refer to the SDK manual for supported format.");
               } else {
                  int sizeOffset = index + 4;
                  int dataOffset = sizeOffset + 4;
                  // This can trigger when the tag sits near the end: length 45 with the tag at 40
                  // gives dataOffset 48.
                  if(dataOffset > wavSource.length) {
                     throw new IllegalArgumentException("Unsupported sound format. Please refer to the SDK manual for supported format.");
                  }

                  int dataSize = ByteBuffer.wrap(Arrays.copyOfRange(wavSource, sizeOffset, dataOffset)).order(ByteOrder.LITTLE_ENDIAN).getInt();
                  // A size with the top bit set reads as negative and is rejected.
                  if(dataSize < 0) {
                     throw new IllegalArgumentException("Unsupported sound format. Please refer to the SDK manual for supported format.");
                  }

                  // A declared size larger than what follows is cut down: a 144-byte file with
                  // samples from offset 44 declaring 1000 keeps 100.
                  if(dataSize > wavSource.length - dataOffset) {
                     dataSize = wavSource.length - dataOffset;
                  }

                  info.setDataSize(dataSize);
                  byte[] samples = Arrays.copyOfRange(wavSource, dataOffset, dataOffset + info.getDataSize());
                  if(bitsPerSample == 8) {
                     // 8-bit samples are unsigned; move them into the signed range
                     for(int i = 0; i < samples.length; ++i) {
                        // This equals subtracting 128 from the unsigned value: 0x80 (byte -128)
                        // becomes 0, 0xFF (byte -1) becomes 127 and 0x00 becomes -128. copyOfRange
                        // made a new array, so wavSource is unchanged.
                        if(samples[i] > 0) {
                           samples[i] = (byte)(samples[i] - 128);
                        } else {
                           samples[i] = (byte)(samples[i] + 128);
                        }
                     }
                  }

                  info.setSamples(samples);
                  return info;
               }
            }
         } else {
            throw new IllegalArgumentException("Unsupported sound format. Please refer to the SDK manual for supported format.");
         }
      }
   }

   /**
    * Tags other than 1, 2, 5, 6 and 7, negative shorts included, give Unknown.
    */
   private static WavEncoding formatFromTag(int formatTag) {
      WavEncoding encoding = WavEncoding.Unknown;
      switch(formatTag) {
      case 1:
         encoding = WavEncoding.Linear_PCM;
         break;
      case 2:
         encoding = WavEncoding.MS_ADPCM;
         break;
      case 5:
         encoding = WavEncoding.IBM_CSVD;
         break;
      case 6:
         encoding = WavEncoding.A_Law;
         break;
      case 7:
         encoding = WavEncoding.Micro_Law;
      }

      return encoding;
   }
}
