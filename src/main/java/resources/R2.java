/*
 * Groups integer constants by resource kind in nested holder classes, from bool through layout,
 * each reached statically, as R2.id.slot_0. The styleable holder pairs int arrays with index
 * constants that name positions in those arrays. Every field is a static final compile-time
 * constant, so Java copies its value into the code that reads it, and those readers must be
 * recompiled when a value here changes; the same property lets the id values serve as switch case
 * labels.
 */
package resources;

/**
 * Final with a private constructor, so the outer class can be neither subclassed nor instantiated;
 * only its nested holders carry values.
 */
public final class R2 {

	private R2() {}

	public static final class bool {
		private bool() {}
		public static final int config_flag = 2131361838;
	}

  	/**
  	 * These are separate from the styleable constants of the same names: attr.value_attr holds the
  	 * number listed here, while styleable.value_attr is 3, a position in the LinearLayoutCompat
  	 * array.
  	 */
  	public static final class attr {
		private attr() {}
		public static final int value_attr = 2130968623;
		public static final int ratio = 2130969736 ;

		public static final int divider_as_weight = 2130969043;
		public static final int is_wrap_content_height = 2130969045;
		public static final int is_wrap_content_width = 2130969046;
		public static final int max_count_per_line = 2130969047;
		public static final int max_width_as_parent_top = 2130969048;
		public static final int max_width_as_parent_bottom = 2130969049;
		public static final int sticker_max_count = 2130969050;
		public static final int weight_array = 2130969052;
		public static final int weight_on_last_as_parent_ltr = 2130969053;
		public static final int weight_on_last_as_parent_top = 2130969054;
	}
	
	/**
	 * Each id value here is distinct, so any of them can share one switch without a
	 * duplicate-label error.
	 */
	public static final class id {
		private id() {}
		public static final int XCCV = 2131296742;
		public static final int XCCV_LinearLayout = 2131296740;

		/**
		 * The slot constants are declared out of numeric order, but slot_N equals slot_0 plus N
		 * for every N from 0 to 32; for example slot_21 is 2131296272 + 21 = 2131296293.
		 */
		public static final int slot_26 = 2131296298;
		public static final int slot_24 = 2131296296;
		public static final int slot_7 = 2131296279;
		public static final int slot_31 = 2131296303;
		public static final int slot_32 = 2131296304;
		public static final int slot_25 = 2131296297;
		public static final int slot_21 = 2131296293;
		public static final int slot_1 = 2131296273;
		public static final int slot_16 = 2131296288;
		public static final int slot_13 = 2131296285;
		public static final int slot_19 = 2131296291;
		public static final int slot_18 = 2131296290;
		public static final int slot_11 = 2131296283;
		public static final int slot_28 = 2131296300;
		public static final int slot_15 = 2131296287;

		public static final int slot_0 = 2131296272;
		public static final int slot_2 = 2131296274;
		public static final int slot_3 = 2131296275;
		public static final int slot_4 = 2131296276;
		public static final int slot_5 = 2131296277;
		public static final int slot_6 = 2131296278;
		public static final int slot_8 = 2131296280;
		public static final int slot_9 = 2131296281;
		public static final int slot_10 = 2131296282;
		public static final int slot_12 = 2131296284;
		public static final int slot_14 = 2131296286;
		public static final int slot_17 = 2131296289;
		public static final int slot_20 = 2131296292;
		public static final int slot_22 = 2131296294;
		public static final int slot_23 = 2131296295;
		public static final int slot_27 = 2131296299;
		public static final int slot_29 = 2131296301;
		public static final int slot_30 = 2131296302;

		/**
		 * Unlike the slots, view_N values rise with N but are unevenly spaced, so a view constant
		 * cannot be computed from its number.
		 */
		public static final int view_0 = 2131296316;
		public static final int view_1 = 2131296318;
		public static final int view_2 = 2131296319;
		public static final int view_3 = 2131296325;
		public static final int view_4 = 2131296326;
		public static final int view_5 = 2131296358;
		public static final int view_6 = 2131296369;
		public static final int view_7 = 2131296613;
		public static final int view_8 = 2131296679;
		public static final int view_9 = 2131296811;
		public static final int view_10 = 2131296814;
		public static final int view_11 = 2131296850;
		public static final int view_12 = 2131296851;
		public static final int view_13 = 2131296963;
		public static final int view_14 = 2131296966;
		public static final int view_15 = 2131296967;
		public static final int view_16 = 2131296968;
		public static final int view_17 = 2131297029;
		public static final int view_18 = 2131297030;
		public static final int view_19 = 2131297132;
		public static final int view_20 = 2131297133;
		public static final int view_21 = 2131297134;
		public static final int view_22 = 2131297135;
		public static final int view_23 = 2131297139;
		public static final int view_24 = 2131297141;
		public static final int view_25 = 2131297142;
		public static final int view_26 = 2131297143;
		public static final int view_27 = 2131297149;
		public static final int view_28 = 2131297150;
		public static final int view_29 = 2131297169;
		public static final int view_30 = 2131297170;

		public static final int adBanner = 2131296546;
	}
	
	/**
	 * Each int array is followed by constants giving positions in it; a position must stay below
	 * the array's length to address an entry, and positions need not follow declaration order.
	 */
	public static final class styleable {
		private styleable() {}
		/**
		 * Five entries, indices 0 to 4: the three android_ constants cover 0 to 2, value_attr
		 * takes 3 and ratio takes 4.
		 */
		public static final int[] LinearLayoutCompat = {
      		0x010101a5, 0x0101031f, 0x01010647, 0x7f04002f  , 0x7f04023a
      	};
		public static final int LinearLayoutCompat_android_0 = 0;
		public static final int LinearLayoutCompat_android_1 = 1;
		public static final int LinearLayoutCompat_android_2 = 2;
		public static final int value_attr = 3;
		public static final int ratio = 4;
		/**
		 * Seven entries; the seven constants below cover 0 to 6 once each, though declared out of
		 * order, with divider_as_weight at 3 and weight_array at 4.
		 */
		public static final int[] XCCV_SuperLayout = {
      		0x7f0401d5, 0x7f0401d6, 0x7f0401d7, 0x7f0401d8,
      		0x7f0401d9, 0x7f0401da, 0x7f0401db
      	};
		public static final int XCCV_SuperLayout_divider_as_weight = 3;
		public static final int XCCV_SuperLayout_is_wrap_content_height = 0;
		public static final int XCCV_SuperLayout_is_wrap_content_width = 1;
		public static final int XCCV_SuperLayout_max_count_per_line = 2;
		public static final int XCCV_SuperLayout_max_width_as_parent_top = 5;
		public static final int XCCV_SuperLayout_max_width_as_parent_bottom = 6;
		public static final int XCCV_SuperLayout_weight_array = 4;
		/**
		 * Two entries, addressed as 0 and 1 by the two constants below.
		 */
		public static final int[] XCCV_XCCVLayout = {
				0x010101a5, 0x01010514
		};

		public static final int XCCV_XCCVLayout_weight_on_last_as_parent_ltr = 0;

		public static final int XCCV_XCCVLayout_weight_on_last_as_parent_top = 1;
		/**
		 * Twelve entries; the twelve constants below cover 0 to 11 once each. The trailing comma
		 * after the last entry is legal Java and adds no element.
		 */
		public static final int[] FontFamily = {
      		0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
      		0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
      		0x01010510, 0x01010511, 0x01010512, 0x01010513,
      	};
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int FontFamily_xc_fontItalic = 6;
		public static final int FontFamily_xc_fontSize = 7;
		public static final int FontFamily_xc_fontStyle = 8;
		public static final int FontFamily_xc_fontTextBlack = 9;
		public static final int FontFamily_xc_fontWeight = 10;
		public static final int FontFamily_xc_fontsFolder = 11;
		/**
		 * Ten entries; the constants cover 0 to 9, with ttcIndex at 3 and fontVariationSettings at
		 * 4 although declared the other way round, and ratio at 9 as the last entry.
		 */
		public static final int[] FontFamilyFont = {
		  		0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
		  		0x01010570, 0x7f0401d3, 0x7f0401dc, 0x7f0401dd,
		  		0x7f0401de, 0x7f040488,
		  	};
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_xc_fontItalic = 6;
		public static final int FontFamilyFont_xc_fontSize = 7;
		public static final int FontFamilyFont_xc_fontWeight = 8;
		public static final int FontFamilyFont_ratio = 9;
	}

	/**
	 * size_N rises with N, but the values jump after size_6, ad_height sits between size_8 and
	 * size_9, and margin sits between size_17 and size_18, so a size cannot be found by adding N
	 * to size_1.
	 */
	public static final class dimen{
		private dimen() {}
		public static final int ad_height=2131166561 ;
		public static final int margin=2131166571 ;
		public static final int ph_10=2131166071 ;

		public static final int size_1=2131166072 ;
		public static final int size_2=2131166073 ;
		public static final int size_3=2131166074 ;
		public static final int size_4=2131166075 ;
		public static final int size_5=2131166076 ;
		public static final int size_6=2131166077 ;
		public static final int size_7=2131166559 ;
		public static final int size_8=2131166560 ;
		public static final int size_9=2131166562 ;
		public static final int size_10=2131166563 ;
		public static final int size_11=2131166564 ;
		public static final int size_12=2131166565 ;
		public static final int size_13=2131166566 ;
		public static final int size_14=2131166567 ;
		public static final int size_15=2131166568 ;
		public static final int size_16=2131166569 ;
		public static final int size_17=2131166570 ;
		public static final int size_18=2131166572 ;
		public static final int size_19=2131166573 ;

	}



	public static final class color{
		private color() {}

		public static final int  dividercolor=2131100298 ;
		public static final int  un_select_color=2131100299 ;
		public static final int  color_view=2131100312 ;
		public static final int  color_seek=2131100314 ;
	}

	public static final class raw {
			private raw(){}
			public static final int data=2131820945 ;
	}

	/**
	 * text_N rises with N but unevenly, so these values cannot be derived from their numbers
	 * either.
	 */
	public static final class string {
			private string(){}
			public static final int text_1=2131886524 ;
			public static final int text_2=2131886525 ;
			public static final int text_3=2131886527 ;
			public static final int text_4=2131886530 ;
			public static final int text_5=2131886532 ;
			public static final int text_6=2131886856 ;
			public static final int text_7=2131886857 ;

	   	}

  	/**
  	 * Values run consecutively in declaration order from delete to grid; only bg stands apart, two
  	 * below delete.
  	 */
  	public static final class drawable {
		public static final int bg=2131231105 ;
		public static final int delete=2131231107 ;
		public static final int editer=2131231108 ;
		public static final int edit=2131231109 ;
		public static final int flip=2131231110 ;
		public static final int logo_transparent=2131231111 ;
		public static final int right_down=2131231112 ;
		public static final int rotate=2131231113 ;
		public static final int sticker_selector=2131231114 ;
		public static final int view_ad=2131231115 ;
		public static final int xuhuong_trongtuan=2131231116 ;
		public static final int grid=2131231117 ;

			/**
			 * The private constructor comes after the fields; its place in the class body does not
			 * change its effect.
			 */
			private drawable(){}

		}
  	public static final class layout {
		private layout(){}
		public static final int activity_main=2131492905 ;
		public static final int fragment_editer=2131493081 ;
		public static final int fragment_opacity=2131493082 ;
		public static final int item_rv_widthbar=2131493089 ;
		public static final int item_rv_editer=2131493090 ;
		public static final int layout_seekbar_opacity=2131493094 ;
		public static final int menu_color_picker=2131493095 ;


}
}
