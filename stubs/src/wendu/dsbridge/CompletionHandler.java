// Stands in for DSBridge's CompletionHandler: answers the page's callback for one call.
package wendu.dsbridge;

public interface CompletionHandler<T> {

    void complete(T retValue);

    void complete();
}
