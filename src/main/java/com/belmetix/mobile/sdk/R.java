package com.belmetix.mobile.sdk;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int pflx_sdk_adbar_arrow=0x7f020000;
        public static final int pflx_sdk_adbar_background=0x7f020001;
        public static final int pflx_sdk_divider=0x7f020002;
    }
    public static final class id {
        public static final int ad_view=0x7f07002e;
        public static final int body_text=0x7f07000d;
        public static final int button_layout=0x7f070017;
        public static final int footer=0x7f070009;
        public static final int header=0x7f07000a;
        public static final int header_image=0x7f07000b;
        public static final int image=0x7f070005;
        public static final int list_body_text=0x7f070014;
        public static final int list_header_text=0x7f070012;
        public static final int list_offer_checkbox=0x7f070013;
        public static final int list_offer_image=0x7f070011;
        public static final int listview_layout=0x7f070016;
        public static final int offer_header_text=0x7f07000c;
        public static final int pflx_close_policies_button=0x7f07001a;
        public static final int pflx_confirm_button=0x7f070004;
        public static final int pflx_decline_text=0x7f070003;
        public static final int pflx_logo=0x7f070000;
        public static final int pflx_multi_offers_layout=0x7f070007;
        public static final int pflx_multi_privacy_policy=0x7f070008;
        public static final int pflx_offer_privacy_policy=0x7f07000f;
        public static final int pflx_offer_text1=0x7f070001;
        public static final int pflx_offer_text2=0x7f070002;
        public static final int pflx_offer_top=0x7f070010;
        public static final int pflx_other_policies_button=0x7f07001b;
        public static final int pflx_policy_button_layout=0x7f070019;
        public static final int pflx_policy_list_select_button=0x7f070015;
        public static final int pflx_privacy_policy_webview=0x7f070018;
        public static final int privacy_text=0x7f07001c;
        public static final int registration_fields_layout=0x7f07000e;
    }
    public static final class layout {
        public static final int pflx_sdk_adview=0x7f030000;
        public static final int pflx_sdk_dialog_footer=0x7f030001;
        public static final int pflx_sdk_main=0x7f03000e;
        public static final int pflx_sdk_multi_offer=0x7f030003;
        public static final int pflx_sdk_offer_confirmation=0x7f030004;
        public static final int pflx_sdk_offer_list_item=0x7f030005;
        public static final int pflx_sdk_privacy_list=0x7f030006;
        public static final int pflx_sdk_privacy_policy=0x7f030007;
        public static final int pflx_sdk_privacy_text=0x7f030008;
    }
    public static final class raw {
        public static final int pflx_strings=0x7f040000;
        public static final int pflx_strings_it=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
    public static final class style {
        public static final int BelmetixLandscapeMargin=0x7f050000;
        public static final int BelmetixLandscapePadding=0x7f050001;
    }
}
