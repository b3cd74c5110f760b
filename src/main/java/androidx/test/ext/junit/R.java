package androidx.test.ext.junit;

/**
 * Wrapper class for the resources needed for the test ext junit library.
 */
public final class R {

  private R() {
  }

  public static final class id {
    public static final int view_tree_lifecycle_owner = 0x7f0902c0;

    private id() {
    }
  }

  public static final class style {
    public static final int WhiteBackgroundDialogTheme = 0x7f1202fc;

    public static final int WhiteBackgroundTheme = 0x7f1202fd;

    private style() {
    }
  }
}
