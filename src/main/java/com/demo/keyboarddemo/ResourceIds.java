/*
 * Groups fixed integer resource ids into constants by kind: views, layouts, drawables, strings and
 * styles. Other classes refer to them by name. The activity and the keyboard dialog pass them to
 * setContentView, findViewById, inflate and the Dialog window. Each value has to equal the id the
 * Android build gives the matching resource, or the lookup fails at runtime.
 */
package com.demo.keyboarddemo;

public final class ResourceIds {
    /**
     * View ids looked up with findViewById; the keyboard dialog also compares clicked view ids
     * against keyboard_finish and keyboard_back_hide.
     */
    public static final class Ids {
        public static final int keyboard_layer = 2131231030;
        public static final int et_keyboard_demo = 2131230907;
        public static final int keyboard_back_hide = 2131231027;
        public static final int keyboard_finish = 2131231028;
        public static final int keyboard_header = 2131231029;
        public static final int keyboard_view = 2131231031;
        public static final int keyboard_view_2 = 2131231032;
        public static final int rl_key = 2131231312;
    }

    public static final class Layouts {
        public static final int kb_activity_demo = 2131361962;
        public static final int kb_keyboard_key_board_popu = 2131361963;
        public static final int kb_keyboard_number_key_preview_layout = 2131361965;
        public static final int kb_keyboard_key_preview_layout = 2131361964;
    }

    public static final class Drawables {
        public static final int ic_launcher_background = 2131165510;
        public static final int kb_keyboard_word_del_layerlist = 2131165592;
        public static final int kb_keyboard_selector_blue_bg = 2131165591;
        public static final int kb_keyboard_enlarge = 2131165589;
        public static final int kb_keyboard_number_selector_bg = 2131165590;
        public static final int kb_keyboard_word_shift_layerlist_da = 2131165595;
        public static final int kb_keyboard_word_shift_layerlist = 2131165594;
        public static final int kb_keyboard_word_del_layerlist2 = 2131165593;
    }

    public static final class Strings {
        public static final int kb_keyboard_word = 2131755010;
        public static final int kb_keyboard_symbol = 2131755009;
        public static final int kb_keyboard_numbers = 2131755008;
    }

    /**
     * kb_keyboard_popupAnimation serves both as the Dialog theme and as its window animation
     * style.
     */
    public static final class Styles {
        public static final int kb_keyboard_popupAnimation = 2131624333;
    }
}
