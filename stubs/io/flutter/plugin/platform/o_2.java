// Stand-in for a Flutter platform view: it keeps the last value f was called with.
package io.flutter.plugin.platform;

public class o_2 {
    public Boolean value;

    public void f(boolean value) {
        this.value = value;
    }
}
