/*
 * Holds one hard-coded integer id and two animation ids read from R.anim.
 */
package app.resources;

import com.torletec.R;

public abstract class MiscIds {

    public static int miscId = 2131624204;
    public static int slide_in_right = R.anim.slide_in_right;
    public static int slide_out_left = R.anim.slide_out_left;

}
