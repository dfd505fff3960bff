package com.brilezo.metan;

public final class R {
    public static final class array {
        public static final int languges=0x7f070000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int title_color=0x7f050000;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int balloon_overlay_bg_selector=0x7f020001;
        public static final int balloon_overlay_close=0x7f020002;
        public static final int balloon_overlay_focused=0x7f020003;
        public static final int balloon_overlay_unfocused=0x7f020004;
        public static final int bar=0x7f020005;
        public static final int bg=0x7f020006;
        public static final int button=0x7f020007;
        public static final int calc_=0x7f020008;
        public static final int change_color=0x7f020009;
        public static final int circle=0x7f02000a;
        public static final int curr_loc_btn=0x7f02000b;
        public static final int curr_loc_pressed=0x7f02000c;
        public static final int default_buttons=0x7f02000d;
        public static final int default_station=0x7f02000e;
        public static final int dir=0x7f02000f;
        public static final int ic_launch_72_metan=0x7f020010;
        public static final int ic_launch_eko_72=0x7f020011;
        public static final int ic_launcher=0x7f020012;
        public static final int maps=0x7f020013;
        public static final int maps_=0x7f020014;
        public static final int marker=0x7f020015;
        public static final int my_location_15=0x7f020016;
        public static final int not_pressed=0x7f020017;
        public static final int notes_=0x7f020018;
        public static final int prices_=0x7f020019;
        public static final int promo_=0x7f02001a;
        public static final int splash=0x7f02001b;
    }
    public static final class id {
        public static final int ad=0x7f0a0032;
        public static final int back_btn=0x7f0a0023;
        public static final int balloon_inner_layout=0x7f0a0001;
        public static final int balloon_item_snippet=0x7f0a0003;
        public static final int balloon_item_title=0x7f0a0002;
        public static final int balloon_main_layout=0x7f0a0000;
        public static final int calculate_btn=0x7f0a000f;
        public static final int choose_btn=0x7f0a001e;
        public static final int choose_text=0x7f0a002c;
        public static final int close_img_button=0x7f0a0004;
        public static final int delete_note_btn=0x7f0a0027;
        public static final int edit_distance=0x7f0a0008;
        public static final int edit_fuel_consumption=0x7f0a000a;
        public static final int edit_note=0x7f0a001d;
        public static final int edit_price=0x7f0a0006;
        public static final int fuels_layout=0x7f0a0016;
        public static final int image_view=0x7f0a0018;
        public static final int info_layout=0x7f0a0017;
        public static final int label=0x7f0a0015;
        public static final int label_linear=0x7f0a0022;
        public static final int lang_spinner=0x7f0a002d;
        public static final int leisure_layout=0x7f0a001a;
        public static final int linear=0x7f0a002a;
        public static final int list_btn=0x7f0a0013;
        public static final int list_lang=0x7f0a001f;
        public static final int list_prices=0x7f0a0028;
        public static final int map_dialog_layout=0x7f0a0010;
        public static final int mapview=0x7f0a0020;
        public static final int menu_settings=0x7f0a0033;
        public static final int my_location=0x7f0a0021;
        public static final int next_btn=0x7f0a0024;
        public static final int notes_list=0x7f0a0025;
        public static final int payment_layout=0x7f0a001c;
        public static final int route_btn=0x7f0a0014;
        public static final int services_layout=0x7f0a001b;
        public static final int stations_list=0x7f0a002e;
        public static final int text1=0x7f0a0005;
        public static final int text2=0x7f0a0007;
        public static final int text3=0x7f0a0009;
        public static final int text4=0x7f0a000b;
        public static final int text5=0x7f0a000d;
        public static final int text_fuel_needed=0x7f0a000c;
        public static final int text_name=0x7f0a0029;
        public static final int text_note=0x7f0a0026;
        public static final int text_phone=0x7f0a0019;
        public static final int text_price=0x7f0a000e;
        public static final int text_station=0x7f0a002f;
        public static final int text_station_hours=0x7f0a0012;
        public static final int text_station_name=0x7f0a0011;
        public static final int title=0x7f0a0031;
        public static final int viewSwitcher1=0x7f0a0030;
        public static final int webView=0x7f0a002b;
    }
    public static final class layout {
        public static final int balloon_overlay=0x7f030000;
        public static final int calc=0x7f030001;
        public static final int custom_dialog_view=0x7f030002;
        public static final int details=0x7f030003;
        public static final int dialog_with_edit=0x7f030004;
        public static final int fuels_calc=0x7f030005;
        public static final int language=0x7f030006;
        public static final int main=0x7f030007;
        public static final int map=0x7f030008;
        public static final int navigation_bar=0x7f030009;
        public static final int notes=0x7f03000a;
        public static final int notes_item_list=0x7f03000b;
        public static final int prices=0x7f03000c;
        public static final int prices_list_item=0x7f03000d;
        public static final int promotions=0x7f03000e;
        public static final int settings=0x7f03000f;
        public static final int splash=0x7f030010;
        public static final int stations_list=0x7f030011;
        public static final int stations_list_item=0x7f030012;
        public static final int switcher=0x7f030013;
    }
    public static final class menu {
        public static final int activity_main=0x7f090000;
    }
    public static final class raw {
        public static final int data=0x7f040000;
        public static final int localization_bg=0x7f040001;
        public static final int localization_de=0x7f040002;
        public static final int localization_el=0x7f040003;
        public static final int localization_en=0x7f040004;
        public static final int localization_es=0x7f040005;
        public static final int localization_fr=0x7f040006;
        public static final int localization_ro=0x7f040007;
        public static final int localization_tr=0x7f040008;
        public static final int settings=0x7f040009;
    }
    public static final class string {
        public static final int admob=0x7f060007;
        public static final int app_name=0x7f060000;
        public static final int back=0x7f060019;
        public static final int base_url=0x7f060002;
        public static final int calculate=0x7f06000f;
        public static final int calculator=0x7f060013;
        public static final int cancel=0x7f06001d;
        public static final int choose=0x7f060010;
        public static final int distance=0x7f06000a;
        public static final int final_price=0x7f06000d;
        public static final int fuel_consumption=0x7f06000b;
        public static final int fuel_needed=0x7f06000c;
        public static final int hello_world=0x7f060023;
        public static final int images_url=0x7f060004;
        public static final int info=0x7f060022;
        public static final int lang_prompt=0x7f060008;
        public static final int language=0x7f060012;
        public static final int list=0x7f060017;
        public static final int map=0x7f060018;
        public static final int map_api=0x7f060006;
        public static final int menu_settings=0x7f060024;
        public static final int no=0x7f060016;
        public static final int no_prices=0x7f06001f;
        public static final int no_promotions=0x7f060020;
        public static final int notes=0x7f06001b;
        public static final int price=0x7f060009;
        public static final int prices=0x7f06001a;
        public static final int prices_url=0x7f060003;
        public static final int promotions=0x7f06001c;
        public static final int promotions_url=0x7f060001;
        public static final int settings=0x7f060021;
        public static final int station=0x7f060005;
        public static final int sure_del_note=0x7f06001e;
        public static final int sure_exit=0x7f060014;
        public static final int title_activity_main=0x7f060025;
        public static final int x=0x7f060011;
        public static final int yes=0x7f060015;
        public static final int zero=0x7f06000e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
