/*
 * Subclass of androidx FileProvider that adds no behaviour of its own.
 */
package cn.mj.sdk.component;

import androidx.core.content.FileProvider;

public class MjProvider extends FileProvider {
}
