package app.resources;

/**
 * This class holds a single mutable static id.
 */
public abstract class MiscIds {

    /**
     * Lies in a higher range than every id in the other holder classes.
     */
    public static int miscId = 2131624204;

}
