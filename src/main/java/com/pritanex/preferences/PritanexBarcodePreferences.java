package com.pritanex.preferences;

/**
 * Each constant is a preference key, one space, then the default value written as text. A Bool or
 * Int suffix gives the value's type. The x400 and x300 search modes are separate keys with
 * different code meanings, so 1 means normal speed on x400 but max duty on x300.
 */
public class PritanexBarcodePreferences {

	/**
	  * boolean<br>
	  * Default: true
	  */
	public static final String vibrateOnScanBool = "PritanexBarcodePreferences.vibrateOnScanBool true";

	/**
	  * boolean<br>
	  * Default: true
	  */
	public static final String beepOnScanBool = "PritanexBarcodePreferences.beepOnScanBool true";

	/**
	  * in ms<br>
	  * Default: 5000ms
	  */
	public static final String scanTimeoutInt = "PritanexBarcodePreferences.scanTimeoutInt 5000";

	/**
	  * 0 (default) = max speed<br>
	  * 1 = normal speed<br>
	  * 2 = max duty<br>
	  */
	public static final String x400SearchModeInt = "PritanexBarcodePreferences.x400SearchModeInt 0";

	/**
	  * 0 (default) = normal speed<br>
	  * 1 = max duty<br>
	  */
	public static final String x300SearchModeInt = "PritanexBarcodePreferences.x300SearchModeInt 0";





	/**
	 * Keys here start with "ImagerSnapPreferences." without the outer class name. The
	 * imagingStyleInt key is written with a capital I, so lookups must use the string as written.
	 * The exposure default 0x1EC2 appears as 7874 in decimal. It only takes effect while gainInt
	 * is 1 (Manual).
	 */
	public static class ImagerSnapPreferences {
		/**
		  * 1 (default) = Normal<br>
		  * 2 = High Power<br>
		  * 3 = Reduced Power<br>
		  */
		public static final String imagingStyleInt = "ImagerSnapPreferences.ImagingStyleInt 1";

		/**
		  * 1 (default) = Manual<br>
		  * 2 = Automatic<br>
		  */
		public static final String gainInt = "ImagerSnapPreferences.gainInt 1";

		/**
		  * Default: 0x1EC2<br>
		  * Gain mode must be set to Manual for setting take affect
		  */
		public static final String exposureInt = "ImagerSnapPreferences.exposureInt 7874";

		/**
		  * Default: 125<br>
		  */
		public static final String whiteTargetValueInt = "ImagerSnapPreferences.whiteTargetValueInt 125";

		/**
		  * Default: 50<br>
		  */
		public static final String targetSetPointPercentageInt = "ImagerSnapPreferences.targetSetPointPercentageInt 50";

		/**
		  * Default: 25<br>
		  */
		public static final String deltaForAcceptanceInt =  "ImagerSnapPreferences.deltaForAcceptanceInt 25";

		/**
		  * Default: 6<br>
		  */
		public static final String updateTriesInt =   "ImagerSnapPreferences.updateTriesInt 6";

		/**
		  * Default: false<br>
		  */
		public static final String triggerBool =    "ImagerSnapPreferences.triggerBool false";

		/**
		  * Default: false<br>
		  */
		public static final String beeperBool =   "ImagerSnapPreferences.beeperBool false";

		/**
		  * Default: true<br>
		  */
		public static final String LEDStateBool =   "ImagerSnapPreferences.LEDStateBool true";
	}

	/**
	 * jpegImageQualityInt is used only when fileFormatInt is 6 (JPEG, the default).
	 * histogramShipBool holds the number 0 rather than true or false despite its suffix.
	 * pixelDepthInt should stay 8 while histogram shipping is off.
	 */
	public static class ImagerShipPreferences {
		/**
		  * 0 = BMP<br>
		  * 1 = TIF uncompressed<br>
		  * 2 = TIF g3 compressed<br>
		  * 3 = TIF g3 mh compressed<br>
		  * 4 = TIF g4 compressed<br>
		  * 5 = TIF lzw compressed<br>
		  * 6 (default) = JPEG<br>
		  */
		public static final String fileFormatInt = "ImagerShipPreferences.fileFormatInt 6";

		/**
		  * 0 (default) = no change<br>
		  * 1 = 90 degrees clockwise<br>
		  * 2 = 180 degrees<br>
		  * 3 = 270 degrees clockwise<br>
		  */
		public static final String rotateImageInt = "ImagerShipPreferences.rotateImageInt 0";

		/**
		  * Default: false<br>
		  */
		public static final String invertImageXAxisBool =   "ImagerShipPreferences.invertImageXAxisBool false";

		/**
		  * Default: false<br>
		  */
		public static final String invertImageYAxisBool =   "ImagerShipPreferences.invertImageYAxisBool false";


		/**
		  * If Histogram Shipping is enabled this value is the output as histogram shipping is done in Prepared SnappedImage. *<br>
		  * If Histogram Shipping is disabled this value should be 8<br>
		  * Default: 8<br>
		  */
		public static final String pixelDepthInt = "ImagerShipPreferences.pixelDepthInt 8";

		/**
		  * 0 = Improve Contrast<br>
		  * 1 (default) = Brig/Dark<br>
		  */
		public static final String pixelShipInt = "ImagerShipPreferences.pixelShipInt 1";

		/**
		  * Default: false<br>
		  */
		public static final String histogramStretchBool =   "ImagerShipPreferences.histogramStretchBool false";

		/**
		  * Default: 0<br>
		  */
		public static final String histogramShipBool = "ImagerShipPreferences.histogramShipBool 0";

		/**
		  * If Edge Sharpening Shipping is enabled this value is the output as edge sharpening shipping is done in Driver.<br>
		  * If Edge Sharpening Shipping is disabled this value should be 0<br>
		  * 0 (default)= None<br>
		  * 1 = Low<br>
		  * 2 = Medium<br>
		  * 3 = High<br>
		  * 4 = Very High<br>
		  */
		public static final String edgeSharpenInt = "ImagerShipPreferences.edgeSharpenInt 0";

		/**
		  * Default: false<br>
		  */
		public static final String blurImageBool =  "ImagerShipPreferences.blurImageBool false";

		/**
		  * Default: false<br>
		  */
		public static final String noiseReductionBool =   "ImagerShipPreferences.noiseReductionBool false";

		/**
		  * Default: false<br>
		  */
		public static final String infinityFilterBool =   "ImagerShipPreferences.infinityFilterBool false";

		/**
		  * If Edge Sharpening Shipping is enabled this value is the output as infinity filter shipping is done in Driver.<br>
		  * If Edge Sharpening Shipping is disabled this value should be 0.<br>
		  * Default: 0<br>
		  */
		public static final String documentImageFilterInt = "ImagerShipPreferences.documentImageFilterInt 0";

		/**
		  * If Edge Sharpening Shipping is enabled this value is the output as contrast compensation shipping is done in Driver.<br>
		  * If Edge Sharpening Shipping is disabled this value should be 0.<br>
		  * Default: false<br>
		  */
		public static final String compensationBool =  "ImagerShipPreferences.compensationBool false";

		/**
		  * If Edge Sharpening Shipping is enabled this value is the output as gamma correction shipping is done in Driver.<br>
		  * If Edge Sharpening Shipping is disabled this value should be 0.<br>
		  * Default: 0<br>
		  */
		public static final String gammaCorrectionInt =   "ImagerShipPreferences.gammaCorrectionInt 0";

		/**
		  * If JPEG compression is selected the shipped image will be compressed to this value.<br>
		  * Default: 50<br>
		  */
		public static final String jpegImageQualityInt =   "ImagerShipPreferences.jpegImageQualityInt 50";
	}

	/**
	 * Every key here begins with "Symb." followed by the nested class name. Two classes with the
	 * same name would therefore share keys. Classes marked "Not supported on x300" are all
	 * disabled by default.
	 */
	public static class Symbology {
		public static class Aztec {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.Aztec.enabledBool true";
		}
		/**
		 * Disabled by default, with a preset minimum length of 1.
		 */
		public static class BC412 {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.BC412.enabledBool false";

			/**
			  * Default: 1<br>
			  */
			public static final String minimumLengthInt = "Symb.BC412.minimumLengthInt 1";
		}
		public static class British {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.British.enabledBool false";
		}
		public static class Canadian {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Canadian.enabledBool false";
		}
		/**
		 * Disabled by default, with a preset minimum length of 1.
		 */
		public static class ChinaPostage {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.ChinaPostage.enabledBool false";

			/**
			  * Default: 1<br>
			  */
			public static final String minimumLengthInt = "Symb.ChinaPostage.minimumLengthInt 1";
		}
		/**
		 * Enabled by default. Shorter reads are rejected below the default minimum length of 3.
		 */
		public static class Codabar {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.Codabar.enabledBool true";

			/**
			  * Default: 3<br>
			  */
			public static final String minimumLengthInt = "Symb.Codabar.minimumLengthInt 3";
		}
		/**
		 * Enabled by default, with a minimum length of 2.
		 */
		public static class Code11 {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.Code11.enabledBool true";

			/**
			  * Default: 2<br>
			  */
			public static final String minimumLengthInt = "Symb.Code11.minimumLengthInt 2";
		}
		public static class Code16k {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Code16k.enabledBool false";
		}
		public static class Code26 {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Code26.enabledBool false";
		}
		/**
		 * By default the check digit is calculated but not transmitted, while the EAN-128
		 * identifier is transmitted.
		 */
		public static class Code128 {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.Code128.enabledBool true";

			/**
			  * Default: true<br>
			  */
			public static final String txEan128IdentifierBool = "Symb.Code128.txEan128IdentifierBool true";

			/**
			  * Default: true<br>
			  */
			public static final String calcCheckDigitBool = "Symb.Code128.calcCheckDigitBool true";

			/**
			  * Default: false<br>
			  */
			public static final String txCheckDigitBool = "Symb.Code128.txCheckDigitBool false";

			/**
			  * Default: 1<br>
			  */
			public static final String minimumLengthInt = "Symb.Code128.minimumLengthInt 1";
		}
		/**
		 * Every option besides enabledBool is off by default. The check digit is neither
		 * calculated nor transmitted, and start/stop characters are not sent.
		 */
		public static class Code39 {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.Code39.enabledBool true";

			/**
			  * Default: false<br>
			  */
			public static final String txStartStopBool = "Symb.Code39.txStartStopBool false";

			/**
			  * Default: false<br>
			  */
			public static final String fullASCIIReformatBool = "Symb.Code39.fullASCIIReformatBool false";

			/**
			  * Default: false<br>
			  */
			public static final String calcCheckDigitBool = "Symb.Code39.calcCheckDigitBool false";

			/**
			  * Default: false<br>
			  */
			public static final String txCheckDigitBool = "Symb.Code39.txCheckDigitBool false";

			/**
			  * Default: 1<br>
			  */
			public static final String minimumLengthInt = "Symb.Code39.minimumLengthInt 1";
		}
		public static class Code49 {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Code49.enabledBool false";
		}
		/**
		 * Enabled by default, with a minimum length of 1.
		 */
		public static class Code93 {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.Code93.enabledBool true";

			/**
			  * Default: 1<br>
			  */
			public static final String minimumLengthInt = "Symb.Code93.minimumLengthInt 1";
		}
		public static class CodablockA {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.CodablockA.enabledBool false";
		}
		public static class CodablockF {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.CodablockF.enabledBool false";
		}
		public static class CodeOne {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.CodeOne.enabledBool false";
		}
		public static class Coupon {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Coupon.enabledBool false";
		}
		public static class D25 {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.D25.enabledBool false";
		}
		public static class DataMatrix {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.DataMatrix.enabledBool true";
		}
		/**
		 * The check digit is transmitted by default. Reformatting to EAN-13 is off.
		 */
		public static class EAN8 {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.EAN8.enabledBool true";

			/**
			  * Default: true<br>
			  */
			public static final String txCheckDigitBool = "Symb.EAN8.txCheckDigitBool true";

			/**
			  * Default: false<br>
			  */
			public static final String EAN8toEAN13ReformatBool = "Symb.EAN8.EAN8toEAN13ReformatBool false";
		}
		/**
		 * requireAddOnsBool is separate from the 2- and 5-digit add-on switches. ISBN and ISSN
		 * conversion are both off by default.
		 */
		public static class EAN13 {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.EAN13.enabledBool true";

			/**
			  * Default: true<br>
			  */
			public static final String txCheckDigitBool = "Symb.EAN13.txCheckDigitBool true";

			/**
			  * Default: false<br>
			  */
			public static final String ISBNConversionBool = "Symb.EAN13.ISBNConversionBool false";

			/**
			  * Default: false<br>
			  */
			public static final String ISSNConversionBool = "Symb.EAN13.ISSNConversionBool false";

			/**
			  * Default: false<br>
			  */
			public static final String addOn2DigitBool = "Symb.EAN13.addOn2DigitBool false";

			/**
			  * Default: false<br>
			  */
			public static final String addOn5DigitBool = "Symb.EAN13.addOn5DigitBool false";

			/**
			  * Default: false<br>
			  */
			public static final String requireAddOnsBool = "Symb.EAN13.requireAddOnsBool false";
		}
		/**
		 * The trailing "true" in the key string sets the number-system-digit default. UPCA to
		 * EAN-13 reformatting is off.
		 */
		public static class UPCA {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.UPCA.enabledBool true";

			/**
			  * Default: true<br>
			  */
			public static final String txCheckDigitBool = "Symb.UPCA.txCheckDigitBool true";

			/**
			  * Default: treu<br>
			  */
			public static final String txNumberSystemDigitBool = "Symb.UPCA.txNumberSystemDigitBool true";

			/**
			  * Default: false<br>
			  */
			public static final String UPCAtoEAN13ReformatBool = "Symb.UPCA.UPCAtoEAN13ReformatBool false";
		}
		/**
		 * The check digit and number-system digit are both sent by default. UPCE to UPCA
		 * reformatting is off.
		 */
		public static class UPCE {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.UPCE.enabledBool true";

			/**
			  * Default: true<br>
			  */
			public static final String txCheckDigitBool = "Symb.UPCE.txCheckDigitBool true";

			/**
			  * Default: true<br>
			  */
			public static final String txNumberSystemDigitBool = "Symb.UPCE.txNumberSystemDigitBool true";

			/**
			  * Default: false<br>
			  */
			public static final String UPCEtoUPCAReformatBool = "Symb.UPCE.UPCEtoUPCAReformatBool false";
		}
		public static class EANComposite {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.EANComposite.enabledBool false";
		}
		/**
		 * RSS14, RSS14Expanded and RSS14Limited each have their own key, and all three are enabled
		 * by default.
		 */
		public static class RSS14 {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.RSS14.enabledBool true";
		}
		public static class RSS14Expanded {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.RSS14Expanded.enabledBool true";
		}
		public static class RSS14Limited {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.RSS14Limited.enabledBool true";
		}

		/**
		 * Enabled by default, with a minimum length of 2.
		 */
		public static class Industrial25 {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.Industrial25.enabledBool true";

			/**
			  * Default: 2<br>
			  */
			public static final String minimumLengthInt = "Symb.Industrial25.minimumLengthInt 2";
		}
		/**
		 * Enabled by default, with a minimum length of 4.
		 */
		public static class Interleaved25 {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.Interleaved25.enabledBool true";

			/**
			  * Default: 4<br>
			  */
			public static final String minimumLengthInt = "Symb.Interleaved25.minimumLengthInt 4";
		}
		/**
		 * Enabled by default, with a minimum length of 4.
		 */
		public static class Matrix25 {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.Matrix25.enabledBool true";

			/**
			  * Default: 4<br>
			  */
			public static final String minimumLengthInt = "Symb.Matrix25.minimumLengthInt 4";
		}
		public static class MicroPDF417 {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.MicroPDF417.enabledBool true";
		}
		/**
		 * Disabled by default, but keeps a preset minimum length of 3.
		 */
		public static class MSI {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.MSI.enabledBool false";

			/**
			  * Default: 3<br>
			  */
			public static final String minimumLengthInt = "Symb.MSI.minimumLengthInt 3";
		}
		/**
		 * By default neither the control header nor the file name is transmitted with the data.
		 */
		public static class PDF417 {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.PDF417.enabledBool true";

			/**
			  * Default: false<br>
			  */
			public static final String txControlHeaderBool = "Symb.PDF417.txControlHeaderBool false";

			/**
			  * Default: false<br>
			  */
			public static final String txFileNameBool = "Symb.PDF417.txFileNameBool false";
		}
		/**
		 * Enabled by default, with a minimum length of 3.
		 */
		public static class Plessey {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.Plessey.enabledBool true";

			/**
			  * Default: 3<br>
			  */
			public static final String minimumLengthInt = "Symb.Plessey.minimumLengthInt 3";
		}
		public static class QRCode {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.QRCode.enabledBool true";
		}
		public static class Posi {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Posi.enabledBool false";
		}
		public static class Postnet {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Postnet.enabledBool false";
		}
		public static class Planet {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Planet.enabledBool false";
		}
		public static class TLC {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.TLC.enabledBool false";
		}
		/**
		 * Enabled by default and decoded as ASCII by default.
		 */
		public static class Telepen {
			/**
			  * Default: true<br>
			  */
			public static final String enabledBool = "Symb.Telepen.enabledBool true";

			/**
			  * Default: true<br>
			  */
			public static final String decodeAsASCIIBool = "Symb.Telepen.decodeAsASCIIBool true";
		}


		/** Not supported on x300<br>*/
		public static class AusPost {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.AusPost.enabledBool false";
		}
		/** Not supported on x300<br>*/
		public static class Trioptic {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Trioptic.enabledBool false";
		}
		/** Not supported on x300<br>*/
		public static class Netherlands {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Netherlands.enabledBool false";
		}
		/** Not supported on x300<br>*/
		public static class Japanese {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Japanese.enabledBool false";
		}
		/** Not supported on x300<br>*/
		public static class Korea {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Korea.enabledBool false";
		}
		/** Not supported on x300<br>*/
		public static class Maxicode {
			/**
			  * Default: false<br>
			  */
			public static final String enabledBool = "Symb.Maxicode.enabledBool false";
		}
	}
}
