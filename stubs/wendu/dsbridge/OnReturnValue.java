// Stand-in for DSBridge (not served): receives what a JS handler returned.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
