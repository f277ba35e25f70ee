// Stand-in for the Flutter embedding's ActivityPluginBinding, as a type (no members called).
package app.plugin;

public interface ActivityBinding {
}
