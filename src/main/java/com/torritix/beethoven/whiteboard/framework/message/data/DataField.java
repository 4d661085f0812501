/*
 * Runtime field marker; DataHelper encodes only fields that carry it, including fields declared in
 * superclasses.
 */
package com.torritix.beethoven.whiteboard.framework.message.data;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DataField {

}
