/* Stand-in for the NIM UIKit's GenericFileProvider: the support FileProvider the kit declares with
 * authority <package>.generic.file.provider and @xml/provider_paths. */
package com.netease.nim.uikit.common.media.picker.model;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
