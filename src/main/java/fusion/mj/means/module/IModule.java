/*
 * A module whose name can be read and set from outside.
 */
package fusion.mj.means.module;

/**
 * 模块，名称为实现类的类名
 */
public interface IModule {
    String getModuleName();

    void setModuleName(String moduleName);
}
