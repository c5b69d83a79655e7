/*
 * Enumerates remote-control keys, each carrying a text label. fromString turns a label back into
 * its constant and falls back to unknown; toString returns the label. The two round-trip for each
 * constant, since fromString of any constant's label gives that constant. The label equals the
 * constant's name except for return_type, labelled "return", and unknown, whose label is empty.
 */
package cz.dratemex.ihcmarf.model;

public enum RemoteKey {
    /**
     * Each constant's label is the exact text fromString matches and toString returns; here it
     * equals the constant name.
     */
    volume_up("volume_up"),
    volume_down("volume_down"),
    channel_up("channel_up"),
    channel_down("channel_down"),
    channel_select("channel_select"),
    guide("guide"),
    mute("mute"),
    exit("exit"),
    info("info"),
    power_off("power_off"),
    tools("tools"),
    /**
     * return is a Java keyword and cannot name a constant, so the constant is return_type while
     * its label stays "return": fromString("return") gives return_type, and
     * fromString("return_type") gives unknown.
     */
    return_type("return"),
    arrow_up("arrow_up"),
    arrow_down("arrow_down"),
    arrow_left("arrow_left"),
    arrow_right("arrow_right"),
    ok("ok"),
    /**
     * Digit keys carry spelled-out labels, so fromString("button_one") gives button_one, while a
     * bare "1" gives unknown.
     */
    button_one("button_one"),
    button_two("button_two"),
    button_three("button_three"),
    button_four("button_four"),
    button_five("button_five"),
    button_six("button_six"),
    button_seven("button_seven"),
    button_eight("button_eight"),
    button_nine("button_nine"),
    button_zero("button_zero"),
    /**
     * Labels are lowercase and matching uses String.equals, which is case-sensitive, so "BUTTON_A"
     * parses as unknown.
     */
    button_a("button_a"),
    button_b("button_b"),
    button_c("button_c"),
    button_d("button_d"),
    button_channel("button_channel"),
    button_keyboard("button_keyboard"),
    sub_info("sub_info"),
    sub_exit("sub_exit"),
    /**
     * Also the fallback for unmatched text. fromString has no test against this empty label; ""
     * reaches unknown only because nothing else equals it, and null is handled before any
     * comparison.
     */
    unknown(""),
    /**
     * Declaration order doesn't affect parsing, because the labels are distinct and each test
     * compares a whole string.
     */
    smart("smart"),
    menu("menu"),
    fw("fw"),
    rw("rw"),
    pause("pause"),
    rec("rec"),
    play("play"),
    stop("stop"),
    /**
     * fw, rw, ff_fw and ff_rw are four separate labels; equals needs the whole string to match, so
     * "ff_fw" never resolves to fw.
     */
    ff_fw("ff_fw"),
    ff_rw("ff_rw");

    /**
     * Assigned only by the constructor, from the literal given with each constant.
     */
    private String label;

    /**
     * Enum constructors are implicitly private, so the constants above are the only instances.
     */
    RemoteKey(String label) {
        this.label = label;
    }

    /**
     * Maps a label to its constant by testing each constant's label in turn.
     */
    public static RemoteKey fromString(String key) {
        // Checked first because calling key.equals on null would throw NullPointerException.
        if (key == null) {
            return unknown;
        }
        // Compares against toString(), the label, not name(). Because all labels differ, the order
        // of the tests doesn't change the result. A new constant needs its own test added to this
        // chain, or its label parses as unknown; for example "pause" matches the pause test and
        // returns pause, while "Pause" passes every test and ends at unknown.
        return key.equals(volume_down.toString()) ? volume_down :
                key.equals(volume_up.toString()) ? volume_up :
                        key.equals(channel_down.toString()) ? channel_down :
                                key.equals(channel_select.toString()) ? channel_select :
                                        key.equals(channel_up.toString()) ? channel_up :
                                                key.equals(guide.toString()) ? guide :
                                                        key.equals(mute.toString()) ? mute :
                                                                key.equals(exit.toString()) ? exit :
                                                                        key.equals(info.toString()) ? info :
                                                                                key.equals(sub_exit.toString()) ? sub_exit :
                                                                                        key.equals(sub_info.toString()) ? sub_info :
                                                                                                key.equals(power_off.toString()) ? power_off :
                                                                                                        key.equals(tools.toString()) ? tools :
                                                                                                                key.equals(return_type.toString()) ? return_type :
                                                                                                                        key.equals(arrow_up.toString()) ? arrow_up :
                                                                                                                                key.equals(arrow_down.toString()) ? arrow_down :
                                                                                                                                        key.equals(arrow_left.toString()) ? arrow_left :
                                                                                                                                                key.equals(arrow_right.toString()) ? arrow_right :
                                                                                                                                                        key.equals(ok.toString()) ? ok :
                                                                                                                                                                key.equals(button_a.toString()) ? button_a :
                                                                                                                                                                        key.equals(button_b.toString()) ? button_b :
                                                                                                                                                                                key.equals(button_c.toString()) ? button_c :
                                                                                                                                                                                        key.equals(button_d.toString()) ? button_d :
                                                                                                                                                                                                key.equals(button_channel.toString()) ? button_channel :
                                                                                                                                                                                                        key.equals(button_one.toString()) ? button_one :
                                                                                                                                                                                                                key.equals(button_two.toString()) ? button_two :
                                                                                                                                                                                                                        key.equals(button_three.toString()) ? button_three :
                                                                                                                                                                                                                                key.equals(button_four.toString()) ? button_four :
                                                                                                                                                                                                                                        key.equals(button_five.toString()) ? button_five :
                                                                                                                                                                                                                                                key.equals(button_six.toString()) ? button_six :
                                                                                                                                                                                                                                                        key.equals(button_seven.toString()) ? button_seven :
                                                                                                                                                                                                                                                                key.equals(button_eight.toString()) ? button_eight :
                                                                                                                                                                                                                                                                        key.equals(button_nine.toString()) ? button_nine :
                                                                                                                                                                                                                                                                                key.equals(button_zero.toString()) ? button_zero :
                                                                                                                                                                                                                                                                                        key.equals(button_keyboard.toString()) ? button_keyboard :
                                                                                                                                                                                                                                                                                                key.equals(smart.toString()) ? smart :
                                                                                                                                                                                                                                                                                                        key.equals(menu.toString()) ? menu :
                                                                                                                                                                                                                                                                                                                key.equals(fw.toString()) ? fw :
                                                                                                                                                                                                                                                                                                                        key.equals(rw.toString()) ? rw :
                                                                                                                                                                                                                                                                                                                                key.equals(pause.toString()) ? pause :
                                                                                                                                                                                                                                                                                                                                        key.equals(rec.toString()) ? rec :
                                                                                                                                                                                                                                                                                                                                                key.equals(play.toString()) ? play :
                                                                                                                                                                                                                                                                                                                                                        key.equals(stop.toString()) ? stop :
                                                                                                                                                                                                                                                                                                                                                                key.equals(ff_fw.toString()) ? ff_fw :
                                                                                                                                                                                                                                                                                                                                                                        (key.equals(ff_rw.toString()) ? ff_rw : unknown);
    }


    /**
     * Returns the label, which fromString compares against and string concatenation uses; name()
     * still gives the constant's name, which differs from the label only for return_type and
     * unknown.
     */
    @Override
    public String toString() {
        return this.label;
    }
}
