/*
 * Fills an overlay template by replacing every literal occurrence of each macro with its value, in
 * list order. A value inserted earlier can therefore be matched by a later macro.
 */
package com.minevel.ads.video;

import java.util.ArrayList;

class PlayerOverlayTemplate {
    private String template;
    PlayerOverlayTemplate(String template){
        this.template = template;
    }

    String execute(ArrayList<PlayerOverlay.Replacement> replacements) {
        for (PlayerOverlay.Replacement r: replacements) {
            template = template.replace(r.macro, r.value);
        }
        return template;
    }
}
