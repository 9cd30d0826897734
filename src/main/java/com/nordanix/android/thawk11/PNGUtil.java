package com.nordanix.android.thawk11;

/**
Utility class for manipulating in-memory byte images of PNG files.

Works by reading and writing the byte arrays directly.
*/
public class PNGUtil {
	private static final int LENGTH_SIGNATURE = 8;
	private static final int LENGTH_IHDR_DATA = 13;
	private static final int LENGTH_CHUNKDATALENGTH = 4;
	private static final int LENGTH_CHUNKTYPE = 4;
	private static final int LENGTH_CHUNKCRC = 4;
	private static final int OFFSET_IHDR = LENGTH_SIGNATURE;
	private static final int OFFSET_IHDR_CHUNKDATALENGTH = OFFSET_IHDR;
	private static final int OFFSET_IHDR_CHUNKTYPE = OFFSET_IHDR_CHUNKDATALENGTH+LENGTH_CHUNKDATALENGTH;
	private static final int OFFSET_IHDR_DATA = OFFSET_IHDR_CHUNKTYPE+LENGTH_CHUNKTYPE;
	private static final int OFFSET_IHDR_WIDTH = OFFSET_IHDR_DATA;
	private static final int LENGTH_IHDR_WIDTH = 4;
	private static final int OFFSET_IHDR_HEIGHT = OFFSET_IHDR_WIDTH+LENGTH_IHDR_WIDTH;
	private static final int LENGTH_IHDR_HEIGHT = 4;
	private static final int OFFSET_IHDR_BITDEPTH = OFFSET_IHDR_HEIGHT+LENGTH_IHDR_HEIGHT;
	private static final int LENGTH_IHDR_BITDEPTH = 1;
	private static final int OFFSET_IHDR_COLORTYPE = OFFSET_IHDR_BITDEPTH+LENGTH_IHDR_BITDEPTH;
	private static final int LENGTH_IHDR_COLORTYPE = 1;
	private static final int OFFSET_IHDR_COMPRESSIONMETHOD = OFFSET_IHDR_COLORTYPE+LENGTH_IHDR_COLORTYPE;
	private static final int LENGTH_IHDR_COMPRESSIONMETHOD = 1;
	private static final int OFFSET_IHDR_FILTERMETHOD = OFFSET_IHDR_COMPRESSIONMETHOD+LENGTH_IHDR_COMPRESSIONMETHOD;
	private static final int LENGTH_IHDR_FILTERMETHOD = 1;
	private static final int OFFSET_IHDR_INTERLACEMETHOD = OFFSET_IHDR_FILTERMETHOD+LENGTH_IHDR_FILTERMETHOD;
	private static final int LENGTH_IHDR_INTERLACEMETHOD = 1;
	private static final int OFFSET_IHDR_CRC = OFFSET_IHDR_INTERLACEMETHOD+LENGTH_IHDR_INTERLACEMETHOD;
	private static final int OFFSET_PLTE = LENGTH_SIGNATURE+LENGTH_CHUNKDATALENGTH+LENGTH_CHUNKTYPE+LENGTH_IHDR_DATA+LENGTH_CHUNKCRC;
	private static final int OFFSET_PLTE_CHUNKDATALENGTH = OFFSET_PLTE;
	private static final int OFFSET_PLTE_CHUNKTYPE = OFFSET_PLTE+LENGTH_CHUNKDATALENGTH;
	private static final int OFFSET_PLTE_DATA = OFFSET_PLTE_CHUNKTYPE+LENGTH_CHUNKTYPE;
	private static final int LENGTH_ZLIB_METADATA = 2; //the first 2 bytes of concatenated IDAT chunks
	private static final int LENGTH_DEFLATE_BLOCK_HEADER = 1; //the 1 byte of every deflate block that contains BFINAL and BTYPE
	private static final int LENGTH_DEFLATE_BLOCK_LENGTH_COMPOSITE = 4; //the 2 bytes of LEN, and the 2 bytes of NLEN
	private static final int LENGTH_IDAT_ROWFILTERTYPE = 1;
	private static final int LENGTH_ZLIB_ADLERCRC = 4;
	private static final int LENGTH_IHDR = LENGTH_CHUNKDATALENGTH+LENGTH_CHUNKTYPE+LENGTH_IHDR_DATA+LENGTH_CHUNKCRC;
	private static final int LENGTH_IHDR_COLORTYPE_0 = 0;
	private static final int LENGTH_IHDR_COLORTYPE_2 = 2;
	private static final int LENGTH_IHDR_COLORTYPE_3 = 3;
	private static final int LENGTH_IHDR_COLORTYPE_4 = 4;
	private static final int LENGTH_IHDR_COLORTYPE_6 = 6;
	private static final int CHUNK_IHDR = 1229472850;
	private static final int CHUNK_IDAT = 1229209940;
	private static final int CHUNK_IEND = 1229278788;
	private static final int CHUNK_PLTE = 1347179589;
	private static final int CHUNK_tRNS = 1951551059;
	//indices into ihdrInfoArg, filled by getIHDRInfo
	private static final int IHDR_INFO_WIDTH = 0;
	private static final int IHDR_INFO_HEIGHT = 1;
	private static final int IHDR_INFO_BITDEPTH = 2;
	private static final int IHDR_INFO_COUNT = 3;
	private static int ihdrInfoArg[] = new int[IHDR_INFO_COUNT];

	/**
	In-place applyPalette using byte arrays.

	@param destImage the PNG byte array that will have its palette changed
	@param palette the palette byte array that will be written to the destImage
	*/
	public static void applyPaletteInPlace(byte []destImage, byte []palette) {
		System.arraycopy(palette, 0, destImage, OFFSET_PLTE_DATA, palette.length);
	}

	public static void applyPaletteSwapInPlace(byte []destImage, byte []palette) {
		for (int i=0; i<palette.length; ++i) {
			final byte swap = destImage[OFFSET_PLTE_DATA+i];
			destImage[OFFSET_PLTE_DATA+i] = palette[i];
			palette[i] = swap;
		}
	}

	public static byte[] createPalettedCopy(byte[] sourceImage, byte[] palette) {
		final byte newImage[] = new byte[sourceImage.length];
		System.arraycopy(sourceImage, 0, newImage, 0, sourceImage.length);
		System.arraycopy(palette, 0, newImage, OFFSET_PLTE_DATA, palette.length);
		return newImage;
	}

	public static byte[] createTransformedCopy(byte[] sourceImage, int transformType) {
		byte[] transposedImage;
		if ((transformType & 0x4) != 0) {
			transposedImage = transpose(sourceImage, transformType == 4);
			//if transposing then "flip-horizontal" becomes "flip-vertical"
			transformType =
				(((transformType >>> 0) & 0x1) << 1)
				| ((((transformType >>> 1) & 0x1) << 0));
		}
		else {
			transposedImage = new byte[sourceImage.length];
			System.arraycopy(sourceImage, 0, transposedImage, 0, sourceImage.length);
		}
		applyDimensionPreservingSquareTransformInPlace(transposedImage, transformType);
		return transposedImage;
	}

	public static byte[] createTransformedDimensionPreservingCopy(byte[] sourceImage, int transformType) {
		byte[] transposedImage = new byte[sourceImage.length];
		System.arraycopy(sourceImage, 0, transposedImage, 0, sourceImage.length);
		applyDimensionPreservingSquareTransformInPlace(transposedImage, transformType);
		return transposedImage;
	}

	public static void applyDimensionPreservingSquareTransformInPlace(byte[] sourceImage, int transformType) {
		if (transformType != 0) {
			getIHDRInfo(sourceImage);
			final int BITDEPTH = ihdrInfoArg[IHDR_INFO_BITDEPTH];
			final int currentWidth = ihdrInfoArg[IHDR_INFO_WIDTH];
			final int currentHeight = ihdrInfoArg[IHDR_INFO_HEIGHT];
			final int scanlineSize = 1+(((currentWidth*BITDEPTH)+7)>>>3);
			//for each IDAT chunk swap rows or columns or both
			{
				int i = OFFSET_PLTE;
				while (i < sourceImage.length) {
					final int chunkSize = GluIO.readInt(sourceImage, i);
					final int chunkType = GluIO.readInt(sourceImage, i+4);
					if (chunkType == CHUNK_IDAT) {
						final int iDATBeginPtr = i;
						//first pixel byte: past the chunk header, zlib header, stored block header and the first row filter type
						final int pixelsBegin = i+LENGTH_CHUNKDATALENGTH+LENGTH_CHUNKTYPE+LENGTH_ZLIB_METADATA
							+LENGTH_DEFLATE_BLOCK_HEADER+LENGTH_DEFLATE_BLOCK_LENGTH_COMPOSITE+LENGTH_IDAT_ROWFILTERTYPE;
						int rowPtr;
						int d;
						int rowsBegin;
						int otherRowPtr;
						int rowLength;
						switch (transformType) {
						case 1:
							//flip vertically
							rowsBegin = pixelsBegin;
							for (d=0; d<(currentHeight>>>1); ++d) {
								rowPtr = rowsBegin + d*scanlineSize;
								otherRowPtr = pixelsBegin + (currentHeight-1-d)*scanlineSize;
								scanlineCopier(
									sourceImage,
									sourceImage,
									BITDEPTH,
									0, 1,
									rowPtr,
									otherRowPtr,
									0,
									currentWidth
									);
							}
							break;
						case 2:
							//flip horizontally
							rowLength = currentWidth>>>1;
							rowsBegin = pixelsBegin;
							for (d=0; d<currentHeight; ++d) {
								rowPtr = rowsBegin + d * scanlineSize;
								otherRowPtr = pixelsBegin + d * scanlineSize;
								scanlineCopier(
									sourceImage,
									sourceImage,
									BITDEPTH,
									currentWidth-1, -1,
									rowPtr,
									otherRowPtr,
									0,
									rowLength
									);
							}
							break;
						case 3:
							//rotate 180 degrees
							rowsBegin = pixelsBegin;
							for (d=0; d<((currentHeight+1)>>>1); ++d) {
								rowPtr = rowsBegin + d*scanlineSize;
								otherRowPtr = pixelsBegin + (currentHeight-1-d)*scanlineSize;
								scanlineCopier(
									sourceImage,
									sourceImage,
									BITDEPTH,
									currentWidth-1, -1,
									rowPtr,
									otherRowPtr,
									0,
									//shorten the last row if we have an odd height
									(((currentHeight%2)==1) && (d==(currentHeight>>>1))) ? (currentWidth>>>1) : currentWidth
									);
							}
							break;
						default:
							break;
						}
						final int deflateBlockDataLength = scanlineSize*currentHeight;
						writeCRCsForIDATChunk(sourceImage, iDATBeginPtr, deflateBlockDataLength);
						//advance past the scanlines, the Adler32 and the chunk CRC to the next chunk
						i = pixelsBegin-LENGTH_IDAT_ROWFILTERTYPE+deflateBlockDataLength+LENGTH_ZLIB_ADLERCRC+LENGTH_CHUNKCRC;
					}
					else {
						i += chunkSize + 12;
					}
				}
			}
		}
	}

	/**
	A naive nearest neighbour downsample.
	*/
	public static byte[] createScaledDownCopy(byte[] sourceImage, final int numerator, final int denominator) {
		getIHDRInfo(sourceImage);
		final int BITDEPTH = ihdrInfoArg[IHDR_INFO_BITDEPTH];
		final int srcWidth = ihdrInfoArg[IHDR_INFO_WIDTH];
		final int srcHeight = ihdrInfoArg[IHDR_INFO_HEIGHT];
		//+1 because of the scanline filter type
		final int srcScanlineSize = 1+(((srcWidth*BITDEPTH)+7)>>>3);
		int destWidth = (numerator*srcWidth)/denominator;
		int destHeight = (numerator*srcHeight)/denominator;
		if (destWidth == 0) {
			destWidth = 1;
		}
		if (destHeight == 0) {
			destHeight = 1;
		}
		final int destScanlineSize = 1+(((destWidth*BITDEPTH)+7)>>>3);

		//copy directly from merged zlib block in source image to merged zlib block in dest image
		{
			final int[] returnArg = new int[1];
			final byte[] destImage = createResizedPNGShell(sourceImage, destWidth, destHeight, returnArg);
			final int outputImageIDATPtr = returnArg[0];

			//chunks before IDAT are copied unchanged, so the pixels begin at the same offset in both images
			final int inImagePtr = outputImageIDATPtr+16;
			final int outImagePtr = inImagePtr;
			final int pixelsPerByte = 8/BITDEPTH;
			final int pixelBitMask = 0xFF >>> (8-BITDEPTH);
			//bresenham stepping decides which source rows and columns are picked
			int previousOutY = -1;
			int bresenhamY = 0;
			int outY = 0;
			for (int inY=0; inY<srcHeight; ++inY) {
				if (previousOutY != outY) { //pick new row
					previousOutY = outY;
					int previousOutX = -1;
					int bresenhamX = 0;
					int outX = 0;
					for (int inX=0; inX<srcWidth; ++inX) {
						if (previousOutX != outX) { //pick new column
							previousOutX = outX;
							final int i2 = srcScanlineSize*inY+inImagePtr+inX/pixelsPerByte;
							final int pixelBitOffset0 = (pixelsPerByte-1-(inX%pixelsPerByte))*BITDEPTH;
							final int selectedPixel = (sourceImage[i2] & (pixelBitMask<<pixelBitOffset0)) >>> pixelBitOffset0;
							final int i3 = destScanlineSize*outY+outImagePtr+outX/pixelsPerByte;
							final int pixelBitOffset1 = (pixelsPerByte-1-(outX%pixelsPerByte))*BITDEPTH;
							destImage[i3] = (byte)((selectedPixel << pixelBitOffset1) | (destImage[i3]&(~(pixelBitMask<<pixelBitOffset1))));
						}
						bresenhamX += (destWidth-1);
						if ((bresenhamX << 1) >= (srcWidth-1)) {
							++outX;
							bresenhamX = bresenhamX-(srcWidth-1);
						}
					}
				}
				bresenhamY += (destHeight-1);
				if ((bresenhamY << 1) >= (srcHeight-1)) {
					++outY;
					bresenhamY = bresenhamY-(srcHeight-1);
				}
			}
			writeCRCsForIDATChunk(destImage, outputImageIDATPtr, destScanlineSize*destHeight);
			return destImage;
		}
	}

	private static void getIHDRInfo(byte[] sourceImage) {
		//results are left in ihdrInfoArg
		ihdrInfoArg[IHDR_INFO_WIDTH] = GluIO.readInt(sourceImage, OFFSET_IHDR_WIDTH);
		ihdrInfoArg[IHDR_INFO_HEIGHT] = GluIO.readInt(sourceImage, OFFSET_IHDR_HEIGHT);
		ihdrInfoArg[IHDR_INFO_BITDEPTH] = sourceImage[OFFSET_IHDR_BITDEPTH];
	}

	/**
	Copies "width" pixels of inImage, read left to right from inImageIDATPtr, into outImage at pixel
	outPixelIndex of outImageIDATPtr, advancing outPixelIndex by outPixelIndexIncrement and
	outImageIDATPtr by nextRowIncrement after each pixel. When both images are the same array the
	pixels are swapped instead of copied.
	*/
	private static void scanlineCopier(byte[] inImage, byte[] outImage, final int BITDEPTH, int outPixelIndex, final int outPixelIndexIncrement, final int inImageIDATPtr, int outImageIDATPtr, final int nextRowIncrement, final int width) {
		final int pixelsPerByte = 8/BITDEPTH;
		final int pixelBitMask = 0xFF >>> (8-BITDEPTH);
		for (int d=0; d<width; ++d) {
			final int i2 = d/pixelsPerByte+inImageIDATPtr;
			final int pixelBitOffset0 = (pixelsPerByte-1-(d%pixelsPerByte))*BITDEPTH;
			final int selectedPixel = (inImage[i2] & (pixelBitMask<<pixelBitOffset0)) >>> pixelBitOffset0;
			final int i3 = outPixelIndex/pixelsPerByte+outImageIDATPtr;
			final int pixelBitOffset1 = (pixelsPerByte-1-(outPixelIndex%pixelsPerByte))*BITDEPTH;
			if (inImage == outImage) {
				//move the destination pixel into the source slot first, so the two pixels get swapped
				final int destinationPixel = (outImage[i3] & (pixelBitMask<<pixelBitOffset1)) >>> pixelBitOffset1;
				outImage[i2] = (byte)((destinationPixel << pixelBitOffset0) | (outImage[i2]&(~(pixelBitMask<<pixelBitOffset0))));
			}
			outImage[i3] = (byte)((selectedPixel << pixelBitOffset1) | (outImage[i3]&(~(pixelBitMask<<pixelBitOffset1))));
			outPixelIndex += outPixelIndexIncrement;
			outImageIDATPtr += nextRowIncrement;
		}
	}

	private static byte[] transpose(byte[] sourceImage, final boolean writeZlibCRC) {
		//extract width and height values from IHDR chunk
		getIHDRInfo(sourceImage);
		final int BITDEPTH = ihdrInfoArg[IHDR_INFO_BITDEPTH];
		final int srcWidth = ihdrInfoArg[IHDR_INFO_WIDTH];
		final int srcHeight = ihdrInfoArg[IHDR_INFO_HEIGHT];
		//+1 because of the scanline filter type
		final int srcScanlineSize = 1+(((srcWidth*BITDEPTH)+7)>>>3);
		final int destScanlineSize = 1+(((srcHeight*BITDEPTH)+7)>>>3);
		//copy directly from merged zlib block in source image to merged zlib block in dest image
		{
			final int[] returnArg = new int[1];
			final byte[] destImage = createResizedPNGShell(sourceImage, srcHeight, srcWidth, returnArg);
			final int outputImageIDATPtr = returnArg[0];
			//chunks before IDAT are copied unchanged, so the pixels begin at the same offset in both images
			int inImagePtr = outputImageIDATPtr+16;
			final int outImagePtr = inImagePtr;
			//each source row becomes a destination column
			for (int inY=0; inY<srcHeight; ++inY) {
				scanlineCopier(sourceImage, destImage, BITDEPTH, inY, 0, inImagePtr, outImagePtr, destScanlineSize, srcWidth);
				inImagePtr += srcScanlineSize;
			}
			if (writeZlibCRC) {
				writeCRCsForIDATChunk(destImage, outputImageIDATPtr, destScanlineSize*srcWidth);
			}
			return destImage;
		}
	}

	private static byte[] createResizedPNGShell(byte[] sourceImage, final int destWidth, final int destHeight, final int[] returnArg) {
		getIHDRInfo(sourceImage);
		final int srcZlibBlockDataLength = 1+(((ihdrInfoArg[IHDR_INFO_WIDTH]*ihdrInfoArg[IHDR_INFO_BITDEPTH])+7)>>>3);
		final int dstZlibBlockDataLength = 1+(((destWidth*ihdrInfoArg[IHDR_INFO_BITDEPTH])+7)>>>3);
		final int srcMergedZlibBlockDataLength = srcZlibBlockDataLength*ihdrInfoArg[IHDR_INFO_HEIGHT];
		final int destMergedZlibBlockDataLength = dstZlibBlockDataLength*destHeight;

		final byte[] destImage = new byte[sourceImage.length-srcMergedZlibBlockDataLength+destMergedZlibBlockDataLength];
		//copy the signature and IHDR
		//then write the new width and height values
		System.arraycopy(sourceImage, 0, destImage, 0, OFFSET_PLTE);
		GluIO.writeInt(destImage, OFFSET_IHDR_WIDTH, destWidth);
		GluIO.writeInt(destImage, OFFSET_IHDR_HEIGHT, destHeight);
		//write the IHDR CRC for the new image width, height, and other constants
		GluIO.writeInt(destImage, OFFSET_IHDR_CRC, GluMisc.crc32(destImage, OFFSET_IHDR_CHUNKTYPE, LENGTH_CHUNKTYPE+LENGTH_IHDR_DATA, 0));
		int inPtr = OFFSET_PLTE;
		int outPtr = inPtr;
		while (inPtr < sourceImage.length) {
			final int chunkTotalLength = GluIO.readInt(sourceImage, inPtr) + 12;
			if (GluIO.readInt(sourceImage, inPtr+4) == CHUNK_IDAT) {
				returnArg[0] = outPtr;
				//copy chunk length, chunk type, zlib header and stored block header
				System.arraycopy(sourceImage, inPtr, destImage, outPtr, 11);
				inPtr += srcMergedZlibBlockDataLength + 23;
				GluIO.writeInt(destImage, outPtr, destMergedZlibBlockDataLength + 11);
				outPtr += 11;
				//stored block LEN and NLEN, little endian
				final int destLengthLittleEndian = 0xff00 & destMergedZlibBlockDataLength << 8
					| destMergedZlibBlockDataLength >>> 8;
				GluIO.writeInt(destImage, outPtr,
					destLengthLittleEndian << 16 | 0xffff & ~destLengthLittleEndian);
				//the Adler32 and chunk CRC are left for writeCRCsForIDATChunk
				outPtr += destMergedZlibBlockDataLength + 12;
				continue;
			}
			System.arraycopy(sourceImage, inPtr, destImage, outPtr, chunkTotalLength);
			inPtr += chunkTotalLength;
			outPtr += chunkTotalLength;
		}
		return destImage;
	}

	private static void writeCRCsForIDATChunk(byte[] destImage, final int outputImagePtr, final int THIS_deflateBlocksDataLength) {
		//the stored block data begins after chunk length, chunk type, zlib header and stored block header
		final int scanlinesBeginPtr = outputImagePtr+LENGTH_CHUNKDATALENGTH+LENGTH_CHUNKTYPE+LENGTH_ZLIB_METADATA
			+LENGTH_DEFLATE_BLOCK_HEADER+LENGTH_DEFLATE_BLOCK_LENGTH_COMPOSITE;
		//zlib Adler32
		GluIO.writeInt(destImage, scanlinesBeginPtr+THIS_deflateBlocksDataLength,
			GluMisc.adler32(destImage, scanlinesBeginPtr, THIS_deflateBlocksDataLength));
		//PNG chunk CRC, over the chunk type and chunk data
		GluIO.writeInt(destImage, scanlinesBeginPtr+THIS_deflateBlocksDataLength+LENGTH_ZLIB_ADLERCRC,
			GluMisc.crc32(destImage, outputImagePtr+LENGTH_CHUNKDATALENGTH,
				LENGTH_CHUNKTYPE+LENGTH_ZLIB_METADATA+LENGTH_DEFLATE_BLOCK_HEADER+LENGTH_DEFLATE_BLOCK_LENGTH_COMPOSITE
				+THIS_deflateBlocksDataLength+LENGTH_ZLIB_ADLERCRC, 0));
	}

	//not currently used
	private static void debug_checkZlibDeflateBlockHeader(byte[] sourceImage, int idatPayloadStart) {
	}

	//not currently used
	private static void debug_checkIHDR(byte[] sourceImage) {
	}
}
