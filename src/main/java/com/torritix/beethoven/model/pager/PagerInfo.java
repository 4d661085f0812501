/*
 * Wraps a paged reply and exposes only the current page's items.
 */
package com.torritix.beethoven.model.pager;

import java.io.Serializable;
import java.util.List;

/**
 * 分页应答，只取本页内容
 */
public class PagerInfo<T> implements Serializable {

    private List<T> content;

    public List<T> getContent() {
        return content;
    }
}
