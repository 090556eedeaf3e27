package wfc.facility.eform3.gif;

/**
 * GIF编码器，由 com.madgag:animated-gif-lib 完成编码
 */
public class AnimatedGifEncoder extends com.madgag.gif.fmsware.AnimatedGifEncoder {
}
