/*
 * Marks observer methods for NetWorkManager. RUNTIME retention is needed because NetWorkManager
 * finds these methods by reflection and reads netType to filter changes.
 */
package fusion.mj.communal.net.check;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注网络变化的接收方法，方法须为 public 且只有一个 NetType 参数
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NetSubscribe {
    /**
     * AUTO receives every change; any other value receives only changes to that type.
     */
    NetType netType() default NetType.AUTO;
}
