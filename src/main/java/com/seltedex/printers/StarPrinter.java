/*
 * Drives a Star receipt printer through a StarIOPort. connectToPrinter opens the port named in the
 * app preferences, PrintReceipt turns report lines into format bytes and text, and
 * disconnectFromPrinter releases the port. connectToPrinter must run first, because it sets both
 * the port and printerPrefs, which the print methods read. printLogoImage converts a bitmap with
 * the inner BitmapConverter, which packs pixels into one-bit rows in bands of 24 and caches the
 * command bytes. It sends them inside a checked block that reads printer status before and after.
 * Port failures in the connect and print methods show alert dialogs instead of reaching the
 * caller.
 */
package com.seltedex.printers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.seltedex.AppPreferences;
import com.seltedex.R;
import com.seltedex.business.Report;
import com.seltedex.business.ReportLine;
import com.seltedex.enums.ReportLineFormat;

import java.util.ArrayList;

public class StarPrinter implements PrinterInterface {

	private static final byte ESC = 0x1B;

	/**
	 * Null until connectToPrinter succeeds; every write goes through it.
	 */
	private StarIOPort port = null;
	/**
	 * Set by connectToPrinter and printLogoImage. PrintReceipt reads its stored-logo flag.
	 */
	private AppPreferences printerPrefs;
	
 
	public StarPrinter(){
	
		port = null;
	}
	
	@Override
	public void connectToPrinter(Context context) {

		printerPrefs = new AppPreferences(context);
		String portType = new String("MINI");
		
		try {
			// On failure, port keeps its earlier value (null on a fresh instance), and the dialog
			// below is the only signal.
			port = StarIOPort.getPort(printerPrefs.getBluetoothPrinterName(), portType, 10000, context);
		} catch (StarIOPortException e) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);  
			dialog.setNegativeButton("Ok", null);
			AlertDialog alert = dialog.create();
			alert.setTitle("Error");
			alert.setMessage("Failed to connect to printer");
			alert.show();
		}

	}

 
	@Override
	public void PrintReceipt(Report reportInformation, Context context, Resources resources, int copiesAmount) {

		byte[] FormatStyle = null;
		
		// Each copy is a full pass over the report, and a copiesAmount of zero or less prints
		// nothing. The catch sits inside the loop, so a port error shows a dialog for that copy
		// and the next copy is still attempted.
		for(int i = 0; i < copiesAmount; i++){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {}
			try {
				// Each line maps to at most one byte array through its format. A format with no
				// case, or reportlogo with the stored-logo preference off, leaves FormatStyle null
				// and sends nothing.
				for (ReportLine line: reportInformation.getReportLines()){
					
					FormatStyle = null;
					switch(line.getFormatEnum()){
						
						case papersize:
							FormatStyle = new byte[] {(byte) 0x1D, (byte) 'W', (byte) '@', (byte) '2' };
							break;
						case centeralign:
							FormatStyle = new byte[] { (byte) 0x1B, (byte) 'a', (byte) 1 };
							break;
						case leftalign:
							FormatStyle = new byte[] { (byte) 0x1B, (byte) 'a', (byte) 0 };
							break;
						case rightalign:
							FormatStyle = new byte[] { (byte) 0x1B, (byte) 'a', (byte) 2 };
							break;
						case tabspace:
							FormatStyle = new byte[] {(byte) 0x09};
							break;
						case tabspace2:
							FormatStyle = new byte[] {(byte) 0x09, (byte) 0x09};
							break;
						case boldon:
							FormatStyle = new byte[] { (byte) 0x1B, (byte) 'E', (byte) 1 };
							break;
						case boldoff:
							FormatStyle = new byte[] { (byte) 0x1B, (byte) 'E', (byte) 0 };
							break;
						case linebreak:
							FormatStyle = (new String("\n")).getBytes();
							break;
						case separator:
							FormatStyle = (new String("\n------------------------------------------------\n")).getBytes();
							break;
						case reportlogo:
							// The page-mode bytes from pageMode() and the two follow-up commands
							// are sent only when the preference says a logo is stored.
							if(printerPrefs.getPrinterStoredLogo()){
								port.writePort(pageMode(), 0, pageMode().length);
								port.writePort(new byte[] { ESC, 'f', 0 }, 0, 3);
								FormatStyle = new byte[] { '\f', ESC, 'J', (byte) 40 };
							}
							break;
						case horizontaltab:
							FormatStyle = new byte[] {ESC, 'D', 2, 16, 34, 0};
							break;
						case endreport:
							FormatStyle = (new String("\n\n\n")).getBytes();
							break;
						case nocommand:
							// The line's toString() goes out as text in the platform default
							// charset, with no newline appended.
							FormatStyle = (new String(line.toString())).getBytes();
							break;
						default:
							break;
					}
					
					if (FormatStyle != null) {
						port.writePort(FormatStyle, 0, FormatStyle.length);
					}
	
				}
				
				// After all lines of a copy, four newlines are written, then a pause follows
				// before the next copy.
				FormatStyle = "\n\n\n\n".getBytes();
				port.writePort(FormatStyle, 0, FormatStyle.length);
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {}
	
			} catch (StarIOPortException e) {
				final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom)) 
																.setIcon(R.drawable.ic_launcher_windwarddemov3)
                                   									.setTitle("Printing Error")
                                   										.setMessage("Failed to print receipt")
                                                                                		.setNegativeButton("Close", null)
                                                                                			.create();
				dialog.show();
			}
		}
	}	

	@Override
	public void disconnectFromPrinter() { //Release port
		
		if (port != null)
		{
			try {
				StarIOPort.releasePort(port);
			} catch (StarIOPortException e) {
				
			}
		
		}
		
	}
	
	/**
	 * Uses the same 18-byte layout as the header in getImageDataForPrinting, with fixed values
	 * where that header puts the centering offset, drawn width and height. Indexes 7 to 10 stay
	 * zero from array initialization.
	 */
	private byte[] pageMode() {

		byte[] pageMode = new byte[18];  
		
		pageMode[0] = ESC;
		pageMode[1] = '@';
		pageMode[2] = ESC;
		pageMode[3] = 'L';
		pageMode[4] = ESC;
		pageMode[5] = 'W';
		pageMode[6] = 'p';
		pageMode[11] = 2;
		pageMode[12] = 'P';
		pageMode[13] = 1;
		pageMode[14] = ESC;
		pageMode[15] = 'X';
		pageMode[16] = '2';
		pageMode[17] = 24;

		return pageMode;

    }


	public void printLogoImage(Context context, Resources resource) {

		printerPrefs = new AppPreferences(context);
		
		int source = 0;
		
		Bitmap logoBitmap = BitmapFactory.decodeResource(resource, source);
		BitmapConverter starbitmap = new BitmapConverter(logoBitmap, 576);
		
		try {
			// The checked block brackets the writes so that status is read before and after them;
			// an offline printer aborts before anything is sent.
			StarPrinterStatus status = port.beginCheckedBlock();
			if (status.offline == true) {
				throw new StarIOPortException("Printer is offline");
			}

			port.writePort(new byte[] { (byte) 0x1B, (byte) 0x02, (byte) '@', (byte) '1' }, 0, 4);

			byte[] command = starbitmap.getImageDataForPrinting(true);
			port.writePort(command, 0, command.length);

			port.writePort(new byte[] { (byte) 0x1D, (byte) 'L', (byte) 0x00, (byte) 0x00 }, 0, 4);

			status = port.endCheckedBlock();

			// Only the first matching condition is reported, checked in the order cover open,
			// paper empty, offline, and its message is what the dialog shows.
			if (status.coverOpen == true) {
				throw new StarIOPortException("printer is cover open");
			} else if (status.receiptPaperEmpty == true) {
				throw new StarIOPortException("paper is empty");
			} else if (status.offline == true) {
				throw new StarIOPortException("printer is offline");
			}
			
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {}
			
		} catch (StarIOPortException e) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);  
			dialog.setNegativeButton("Ok", null);
			AlertDialog alert = dialog.create();
			alert.setTitle("Failure");
			alert.setMessage(e.getMessage());
			alert.show();
		}
	
	}


	
	/**
	 * Holds the logo as ARGB ints in row-major order, at most paperWidthPix wide, plus the left
	 * offset that centers a narrower image.
	 */
	public class BitmapConverter{
	 
		int[] pixels;
		int width;
		int height;
		int centering;
		byte[] imageData;
	 
		BitmapConverter(Bitmap companyLogo, int paperWidthPix) {
	 
			// Wider images are scaled down to the paper width with centering 0. Narrower ones keep
			// their size and are centered; for example, width 300 on 576 gives (576-300)/2 = 138.
			if (companyLogo.getWidth() > paperWidthPix) {
				ScaleImage(companyLogo, paperWidthPix);
			} else {
	 
				this.height = companyLogo.getHeight();
				this.width = companyLogo.getWidth();
				this.centering = (paperWidthPix - width) / 2;
				this.pixels = new int[height * width];
	 
				for (int yAxis = 0; yAxis < height; yAxis++) {
					for (int xAxis = 0; xAxis < width; xAxis++) {
						pixels[PixelIndex(xAxis, yAxis)] = companyLogo.getPixel(xAxis, yAxis);
					}
				}
			}
			imageData = null;
		}
	 
		/**
		 * Integer average, e.g. (255+255+0)/3 = 170. Alpha is ignored here; the caller leaves
		 * transparent pixels clear.
		 */
		private int pixelBrightness(int red, int green, int blue) { // average of the RGB values
			return (red + green + blue) / 3;
		}
	 
		/**
		 * Row-major index: with width 300, pixel (5, 2) sits at 605.
		 */
		private int PixelIndex(int x, int y) {
			return (this.width * y) + x;
		}
	 
		public void ScaleImage(Bitmap picture, int maximumWidthAllowed) {
	 
			int pictureWidth = picture.getWidth();
			int pictureHeight = picture.getHeight();
			
			// Keeps the aspect ratio with integer math, multiplying before dividing: 1152 by 400
			// scaled to 576 gives 576*400/1152 = 200.
			int proportionedHeight = maximumWidthAllowed * pictureHeight;
			int resizedHeight = proportionedHeight / pictureWidth;
			
			Bitmap scaledCompanyLogo = Bitmap.createScaledBitmap(picture, maximumWidthAllowed, resizedHeight, false);
			
			height = scaledCompanyLogo.getHeight();
			width = scaledCompanyLogo.getWidth();
			centering = 0;
			pixels = new int[height * width];
 
			for (int yAxis = 0; yAxis < height; yAxis++) {
				for (int xAxis = 0; xAxis < width; xAxis++) {
					pixels[PixelIndex(xAxis, yAxis)] = scaledCompanyLogo.getPixel(xAxis, yAxis);
				}
			}
			
		}
	 
		public byte[] getImageDataForPrinting(boolean pageModeEnable) throws StarIOPortException {
	 
			if (imageData == null) {
				// 8 pixels per byte
				int bytesPerHorizontalLine = width / 8;
	 
				// Rounds width up to whole bytes: 300 gives 37 with remainder 4, so 38 bytes per
				// row. bytesPerDrawnLine is then 304 pixels, and numbersOfBytesPerImage is 38
				// again.
				if ((width) % 8 != 0) {
					bytesPerHorizontalLine++;
				}
	 
				int bytesPerDrawnLine = (bytesPerHorizontalLine * 8);
				int numbersOfBytesPerImage = bytesPerDrawnLine / 8;
	 
				ArrayList<Byte> someData = new ArrayList<Byte>();
				
				// Width and height go in as low byte then high byte: 304 becomes 48 and 1, and a
				// height of 50 becomes 90 and 0 after adding 40.
				Byte[] beginingBytes = { ESC, '@', ESC, 'L', ESC, 'W', (byte) centering, 0, 0, 0,
						(byte) (bytesPerDrawnLine % 256), (byte) (bytesPerDrawnLine / 256), (byte) ((height + 40) % 256), 
						(byte) ((height + 40) / 256), ESC, 'X', '2', 24 };
	 
				for (int i = 0; i < beginingBytes.length; i++)
					someData.add(beginingBytes[i]);
	 
				byte[] data;
				int position = 0;
	 
				// Rows go out in bands of 24. A height of 50 gives bands at 0, 24 and 48; the last
				// holds rows 48 and 49 only, and the rest of its fixed-size data array stays zero.
				for (int heightOffset = 0; heightOffset < height; heightOffset += 24) {
	 
					data = new byte[numbersOfBytesPerImage * 24];
					position = 0;
	 
					for (int yAxis = 0; yAxis < 24; yAxis++) {
						if ((heightOffset + yAxis) < this.height) {
							for (int xAxis = 0; xAxis < bytesPerHorizontalLine; xAxis++) {
	 
								int bitsLeft = 8;
	 
								// Only the last byte of a row can be short: for width 300 it takes
								// 8 - (304 - 300) = 4 pixels.
								if (((bytesPerHorizontalLine - 1) == xAxis) && (this.width < bytesPerDrawnLine )) {
									bitsLeft = 8 - (bytesPerDrawnLine - this.width);
								}
								byte work = 0;
								for (int x = 0; x < bitsLeft; x++) {
									work = (byte) (work << 1);
	 
									int col = pixels[PixelIndex((xAxis * 8) + x, heightOffset + yAxis)];
	 
									// An opaque pixel with a brightness below 127 sets the bit; 127 and
									// above, or a transparent pixel, leaves it clear.
									if (Color.alpha(col) > 127 && pixelBrightness(Color.red(col), Color.green(col), Color.blue(col)) < 127) {
										work |= 1;
									}
	 
								}
								// The first pixel lands in the highest bit. Shifting a short byte
								// moves its bits to the top, so 4 bits 1011 become 10110000.
								work = (byte) (work << (8 - bitsLeft));
								data[position++] =  work;
							}
						}
	 
					}
	 
					// Raster block of 24 rows
					Byte[] imagestarting = { (byte) 0x1B, 'X', '4', 0, 24 };
					// Byte 3 is set to the row length in bytes, replacing the placeholder 0.
					imagestarting[3] = (byte) numbersOfBytesPerImage;
					for (int i = 0; i < imagestarting.length; i++) {
						someData.add(imagestarting[i]);
					}
 
					for (int j = 0; j < data.length; j++) {
						someData.add(data[j]);
					}
 
					byte[] rasterModeEnd = { (byte) 0x1B, 'X', '2', 24 };
					for (int i = 0; i < rasterModeEnd.length; i++) {
						someData.add(rasterModeEnd[i]);
					}
					
				}
	 
				byte[] endBytes = { (byte) 12, (byte) 0x1B, (byte) 'J', (byte) 40 };
				for (int i = 0; i < endBytes.length; i++) {
					someData.add(endBytes[i]);
	            }
	 
				imageData = new byte[someData.size()];
	 
				for (int i = 0; i < someData.size(); i++) {
					imageData[i] = someData.get(i).byteValue();
				}
	 
				return imageData;
	 
			} else {
				return imageData;
			}
		}
 
	 
	}

}
