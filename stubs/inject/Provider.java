// Stand-in for Firebase components' Provider: supplies its value on get().
package inject;

public interface Provider {
    Object get();
}
