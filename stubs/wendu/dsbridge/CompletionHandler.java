// Stand-in for DSBridge (not served): how an asynchronous Java method answers its JS caller.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
