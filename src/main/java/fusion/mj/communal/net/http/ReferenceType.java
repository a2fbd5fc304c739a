/*
 * Mutable holder a worker fills with the response value or the exception it met.
 */
package fusion.mj.communal.net.http;

/**
 *  异步返回的值  引用类型，通过外部传进来的参数地址 进行赋值，得到 标记符 确认是否成功
 */
class ReferenceType<T> {

    public T value;

    public Exception exception;

    ReferenceType(T value) {
        super();
        this.value = value;
        this.exception = null;
    }
}
