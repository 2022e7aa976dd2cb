/*
 * Mutable holder that WavParser fills with WAV header fields and sample bytes; every getter
 * returns the field as stored, and samples is kept by reference.
 */
package com.starmicronics.starioextension;

public class WavInfo {
   private int riffSize;
   /**
    * Header bytes 16 to 19, stored through setChunkSizeField.
    */
   private int chunkSize;
   private WavEncoding encoding;
   /**
    * channels, blockAlign and bitsPerSample come from 16-bit fields read as signed shorts, so
    * values above 32767 arrive negative.
    */
   private int channels;
   private int sampleRate;
   private int byteRate;
   private int blockAlign;
   private int bitsPerSample;
   private int extraFormatBytes;
   /**
    * Byte count actually copied into samples, never more than the bytes after the size field.
    */
   private int dataSize;
   /**
    * For 8-bit audio, WavParser has already shifted these to signed values.
    */
   private byte[] samples;

   public int getBitsPerSample() {
      return this.bitsPerSample;
   }

   public void setBitsPerSample(int bitsPerSample) {
      this.bitsPerSample = bitsPerSample;
   }

   public void setEncoding(WavEncoding encoding) {
      this.encoding = encoding;
   }

   public void setSamples(byte[] samples) {
      this.samples = samples;
   }

   public int getChunkSize() {
      return this.chunkSize;
   }

   public void setBlockAlign(int blockAlign) {
      this.blockAlign = blockAlign;
   }

   public int getByteRate() {
      return this.byteRate;
   }

   public void setByteRate(int byteRate) {
      this.byteRate = byteRate;
   }

   public int getChannels() {
      return this.channels;
   }

   public void setChannels(int channels) {
      this.channels = channels;
   }

   public void setDataSize(int dataSize) {
      this.dataSize = dataSize;
   }

   public byte[] getSamples() {
      return this.samples;
   }

   public int getDataSize() {
      return this.dataSize;
   }

   public void setRiffSize(int riffSize) {
      this.riffSize = riffSize;
   }

   public int getRiffSize() {
      return this.riffSize;
   }

   public void setChunkSizeField(int chunkSize) {
      this.chunkSize = chunkSize;
   }

   public int getBlockAlign() {
      return this.blockAlign;
   }

   public void setExtraFormatBytes(int extraFormatBytes) {
      this.extraFormatBytes = extraFormatBytes;
   }

   public WavEncoding getEncoding() {
      return this.encoding;
   }

   public void setSampleRate(int sampleRate) {
      this.sampleRate = sampleRate;
   }

   public int getExtraFormatBytes() {
      return this.extraFormatBytes;
   }

   public int getSampleRate() {
      return this.sampleRate;
   }
}
