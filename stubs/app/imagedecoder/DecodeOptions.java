// Stand-in for the Flutter engine's image decode options: none are read by the default decoder.
package app.imagedecoder;

public final class DecodeOptions {
}
