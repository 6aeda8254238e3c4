package com.facebook.imagepipelinebase;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 0x7f03002e;
        public static int font = 0x7f0300b0;
        public static int fontProviderAuthority = 0x7f0300b2;
        public static int fontProviderCerts = 0x7f0300b3;
        public static int fontProviderFetchStrategy = 0x7f0300b4;
        public static int fontProviderFetchTimeout = 0x7f0300b5;
        public static int fontProviderPackage = 0x7f0300b6;
        public static int fontProviderQuery = 0x7f0300b7;
        public static int fontStyle = 0x7f0300b8;
        public static int fontVariationSettings = 0x7f0300b9;
        public static int fontWeight = 0x7f0300ba;
        public static int ttcIndex = 0x7f03018a;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 0x7f050078;
        public static int notification_icon_bg_color = 0x7f050079;
        public static int ripple_material_light = 0x7f050084;
        public static int secondary_text_default_material_light = 0x7f050086;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 0x7f060063;
        public static int compat_button_inset_vertical_material = 0x7f060064;
        public static int compat_button_padding_horizontal_material = 0x7f060065;
        public static int compat_button_padding_vertical_material = 0x7f060066;
        public static int compat_control_corner_material = 0x7f060067;
        public static int compat_notification_large_icon_max_height = 0x7f060068;
        public static int compat_notification_large_icon_max_width = 0x7f060069;
        public static int notification_action_icon_size = 0x7f06007f;
        public static int notification_action_text_size = 0x7f060080;
        public static int notification_big_circle_margin = 0x7f060081;
        public static int notification_content_margin_start = 0x7f060082;
        public static int notification_large_icon_height = 0x7f060083;
        public static int notification_large_icon_width = 0x7f060084;
        public static int notification_main_column_padding_top = 0x7f060085;
        public static int notification_media_narrow_margin = 0x7f060086;
        public static int notification_right_icon_size = 0x7f060087;
        public static int notification_right_side_padding_top = 0x7f060088;
        public static int notification_small_icon_background_padding = 0x7f060089;
        public static int notification_small_icon_size_as_large = 0x7f06008a;
        public static int notification_subtext_size = 0x7f06008b;
        public static int notification_top_pad = 0x7f06008c;
        public static int notification_top_pad_large_text = 0x7f06008d;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 0x7f0700eb;
        public static int notification_bg = 0x7f0700ec;
        public static int notification_bg_low = 0x7f0700ed;
        public static int notification_bg_low_normal = 0x7f0700ee;
        public static int notification_bg_low_pressed = 0x7f0700ef;
        public static int notification_bg_normal = 0x7f0700f0;
        public static int notification_bg_normal_pressed = 0x7f0700f1;
        public static int notification_icon_background = 0x7f0700f2;
        public static int notification_template_icon_bg = 0x7f0700f3;
        public static int notification_template_icon_low_bg = 0x7f0700f4;
        public static int notification_tile_bg = 0x7f0700f5;
        public static int notify_panel_notification_icon_bg = 0x7f0700f6;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 0x7f08002f;
        public static int action_divider = 0x7f080031;
        public static int action_image = 0x7f080032;
        public static int action_text = 0x7f080038;
        public static int actions = 0x7f080039;
        public static int async = 0x7f08004b;
        public static int blocking = 0x7f080053;
        public static int chronometer = 0x7f08007b;
        public static int forever = 0x7f0800d2;
        public static int icon = 0x7f0800e1;
        public static int icon_group = 0x7f0800e2;
        public static int info = 0x7f0800ec;
        public static int italic = 0x7f0800ee;
        public static int line1 = 0x7f0800f8;
        public static int line3 = 0x7f0800f9;
        public static int normal = 0x7f08010f;
        public static int notification_background = 0x7f080110;
        public static int notification_main_column = 0x7f080111;
        public static int notification_main_column_container = 0x7f080112;
        public static int right_icon = 0x7f08012d;
        public static int right_side = 0x7f08012e;
        public static int tag_transition_group = 0x7f080187;
        public static int tag_unhandled_key_event_manager = 0x7f080188;
        public static int tag_unhandled_key_listeners = 0x7f080189;
        public static int text = 0x7f08018a;
        public static int text2 = 0x7f08018b;
        public static int time = 0x7f080192;
        public static int title = 0x7f080193;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 0x7f090005;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 0x7f0b0055;
        public static int notification_action_tombstone = 0x7f0b0056;
        public static int notification_template_custom_big = 0x7f0b005d;
        public static int notification_template_icon_group = 0x7f0b005e;
        public static int notification_template_part_chronometer = 0x7f0b0062;
        public static int notification_template_part_time = 0x7f0b0063;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 0x7f100173;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 0x7f110106;
        public static int TextAppearance_Compat_Notification_Info = 0x7f110107;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f110109;
        public static int TextAppearance_Compat_Notification_Time = 0x7f11010c;
        public static int TextAppearance_Compat_Notification_Title = 0x7f11010e;
        public static int Widget_Compat_NotificationActionContainer = 0x7f11017d;
        public static int Widget_Compat_NotificationActionText = 0x7f11017e;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_android_color = 0x00000000;
        public static int ColorStateListItem_android_alpha = 0x00000001;
        public static int ColorStateListItem_alpha = 0x00000002;
        public static int FontFamilyFont_android_font = 0x00000000;
        public static int FontFamilyFont_android_fontWeight = 0x00000001;
        public static int FontFamilyFont_android_fontStyle = 0x00000002;
        public static int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static int FontFamilyFont_font = 0x00000005;
        public static int FontFamilyFont_fontStyle = 0x00000006;
        public static int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static int FontFamilyFont_fontWeight = 0x00000008;
        public static int FontFamilyFont_ttcIndex = 0x00000009;
        public static int FontFamily_fontProviderAuthority = 0x00000000;
        public static int FontFamily_fontProviderCerts = 0x00000001;
        public static int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static int FontFamily_fontProviderPackage = 0x00000004;
        public static int FontFamily_fontProviderQuery = 0x00000005;
        public static int GradientColor_android_startColor = 0x00000000;
        public static int GradientColor_android_endColor = 0x00000001;
        public static int GradientColor_android_type = 0x00000002;
        public static int GradientColor_android_centerX = 0x00000003;
        public static int GradientColor_android_centerY = 0x00000004;
        public static int GradientColor_android_gradientRadius = 0x00000005;
        public static int GradientColor_android_tileMode = 0x00000006;
        public static int GradientColor_android_centerColor = 0x00000007;
        public static int GradientColor_android_startX = 0x00000008;
        public static int GradientColor_android_startY = 0x00000009;
        public static int GradientColor_android_endX = 0x0000000a;
        public static int GradientColor_android_endY = 0x0000000b;
        public static int GradientColorItem_android_color = 0x00000000;
        public static int GradientColorItem_android_offset = 0x00000001;
        public static int[] ColorStateListItem = {16843173, 16843551, 2130903086};
        public static int[] FontFamily = {2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903216, 2130903224, 2130903225, 2130903226, 2130903434};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }
}
