package uni.wx.io.uniplugin_googlebilling;

public final class R {
  private R() {
    // Prevent instantiation
  }
}
