/*
 * Runtime class marker giving a data bean its DataType and short code; DataHelper.registerCache
 * refuses classes without it.
 */
package com.torritix.beethoven.whiteboard.framework.message.data;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DataBean {

  public DataType type();
  
  public short code();

}
