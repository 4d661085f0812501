/*
 * Converts between plain Java values and the tree of Property objects used for serialization, in
 * both directions. obj2Property picks a Property subclass from the declared type or the runtime
 * class, and recurses into lists, sets and maps. property2obj reverses this by testing which
 * Property subclass it was given. Values that neither direction recognises are handed to the
 * caller-supplied callback interfaces, so bean handling lives entirely with the caller.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PropertyUtil {
    /**
     * Called by obj2Property for any non-null value that matches none of its built-in branches.
     */
    public interface Obj2BeanPropertyCallback{
        Property<?> toProperty(Object obj) throws MessageException;
    }
    /**
     * Called by property2obj for a BeanProperty, with the target type passed through so the
     * callback knows which class to build.
     */
    public interface BeanProperty2ObjCallback{
        Object toObj(Property<?> property,Class<?> type) throws MessageException;
    }

    /**
     * type is consulted only for Byte[] boxing and for the bean callback. genericTypes gives
     * element types: index 0 for list and set elements or map keys, index 1 for map values. Nested
     * calls pass null genericTypes, so only one level of generic information reaches inner
     * collections. callback may be null unless a BeanProperty occurs somewhere in the tree.
     */
    public static final Object property2obj(Property<?> property,Class<?> type,Class<?>[] genericTypes,
                                            BeanProperty2ObjCallback callback) throws MessageException{
        Object obj;
        if (property instanceof NullProperty)
            obj=null;
        else if (property instanceof ByteProperty || property instanceof  ShortProperty || property instanceof IntProperty
                ||property instanceof StringProperty || property instanceof DoubleProperty || property instanceof FloatProperty
                || property instanceof LongProperty ||property instanceof BooleanProperty || property instanceof BytesProperty
                || property instanceof DateProperty){
            obj=property.getValue();
            if (obj instanceof byte[] && type==Byte[].class){// a boxed array field gets its bytes boxed
                Byte[] b=new Byte[((byte[])obj).length];
                for (int i=0;i<b.length;i++)
                    b[i]=((byte[])obj)[i];
                obj=b;
            }
        }
        else if (property instanceof ListProperty){
            List<Object> l=new ArrayList<>();
            obj=l;
            List<Property<?>> pl=(List<Property<?>>)property.getValue();
            // Elements are converted in iteration order, so the resulting list keeps the order of
            // the ListProperty.
            for (Property<?> p:pl){
                l.add(PropertyUtil.property2obj(p,genericTypes==null?null:genericTypes[0],null,callback));
            }
        }else if (property instanceof SetProperty){
            // Because the result is a HashSet, elements that convert to equal objects collapse
            // into one entry.
            Set<Object> s=new HashSet<>();
            Set<Property<?>> ps=(Set<Property<?>>) property.getValue();
            for (Property<?> p:ps){
                s.add(PropertyUtil.property2obj(p,genericTypes==null?null:genericTypes[0],null,callback));
            }
            obj=s;
        }else if (property instanceof MapProperty){
            Map<Object,Object> m=new HashMap<>();
            Map<Property<?>,Property<?>> pm=(Map<Property<?>,Property<?>>) property.getValue();
            // Keys use genericTypes[0] and values use genericTypes[1]. Keys that convert to equal
            // objects overwrite one another in the HashMap.
            for (Map.Entry<Property<?>,Property<?>> e:pm.entrySet()){
                m.put(PropertyUtil.property2obj(e.getKey(),genericTypes==null?null:genericTypes[0],null,callback),
                        PropertyUtil.property2obj(e.getValue(),genericTypes==null?null:genericTypes[1],null,callback));
            }
            obj=m;
        }else if (property instanceof BeanProperty){
            obj=callback.toObj(property,type);//转化为实体bean类
        }else
            obj=null;
        return obj;
    }
    /**
     * 将实际业务对象转化为Property
     * @param obj 对象
     * @param type 原始类型
     * @return 对应的Property
     */
    public static final Property<?> obj2Property(Object obj,Class<?> type,Obj2BeanPropertyCallback callback) throws MessageException{
        Property<?> p;
        if (obj==null)
            p=new NullProperty();
        else if (type==Byte.TYPE || type==Byte.class ||Byte.class.isAssignableFrom(type)||obj instanceof Byte){
            byte b=(Byte)obj;
            p=new ByteProperty(b);
        }else if (type==Short.TYPE ||type==Short.class ||Short.class.isAssignableFrom(type)||obj instanceof Short){
            short s=(Short)obj;
            p=new ShortProperty(s);
        }else if (type==Integer.TYPE ||type==Integer.class||Integer.class.isAssignableFrom(type)||obj instanceof Integer){
            int i=(Integer) obj;
            p=new IntProperty(i);
        }else if (type==String.class ||String.class.isAssignableFrom(type)||obj instanceof String){
            String s=(String)obj;
            p=new StringProperty(s);
        }else if (type==Double.TYPE ||type==Double.class||Double.class.isAssignableFrom(type)||obj instanceof Double){
            double d=(Double)obj;
            p=new DoubleProperty(d);
        }else if (type==Float.TYPE ||type==Float.class||Float.class.isAssignableFrom(type)||obj instanceof Float){
            float f=(Float)obj;
            p=new FloatProperty(f);
        }else if (type==Long.TYPE ||type==Long.class||Long.class.isAssignableFrom(type)||obj instanceof Long){
            long l=(Long)obj;
            p=new LongProperty(l);
        }else if (type==Boolean.TYPE ||type==Boolean.class||Boolean.class.isAssignableFrom(type)||obj instanceof Boolean){
            boolean b=(Boolean)obj;
            p=new BooleanProperty(b);
        }else if (type==Date.class||Date.class.isAssignableFrom(type)||obj instanceof Date){
            Date d=(Date)obj;
            p=new DateProperty(d);
        }else if (type==byte[].class||type==Byte[].class||Byte[].class.isAssignableFrom(type)||obj instanceof byte[]){
            byte[] b;
            if (obj instanceof Byte[]){// a boxed array is unboxed element by element
                b=new byte[((Byte[])obj).length];
                for (int i=0;i<b.length;i++)
                    b[i]=((Byte[])obj)[i];
            }else
                b=(byte[])obj;
            p=new BytesProperty(b);
        }else if (type==List.class||List.class.isAssignableFrom(type)||obj instanceof List){
            List<?> l=(List<?>)obj;
            List<Property<?>> pl=new ArrayList<>();
            for (Object o:l){
                if (o!=null)
                    pl.add(obj2Property(o,o.getClass(),callback));
                else
                    pl.add(obj2Property(o,null,callback));
            }
            p=new ListProperty(pl);
        }else if (type==Set.class||Set.class.isAssignableFrom(type)||obj instanceof Set){
            Set<?> s=(Set<?>)obj;
            Set<Property<?>> ps=new HashSet<>();
            for (Object o:s){
                if (o!=null)
                    ps.add(obj2Property(o,o.getClass(),callback));
                else
                    ps.add(obj2Property(o,null,callback));
            }
            p=new SetProperty(ps);
        }else if (obj instanceof Map){
            Map<?,?> m=(Map<?,?>)obj;
            Map<Property<?>,Property<?>> pm=new HashMap<>();
            for (Map.Entry<?,?> e:m.entrySet()){
                if (e.getValue()!=null)
                    pm.put(obj2Property(e.getKey(),e.getKey()==null?null:e.getKey().getClass(),callback),
                            obj2Property(e.getValue(),e.getValue().getClass(),callback));
                else
                    pm.put(obj2Property(e.getKey(),e.getKey()==null?null:e.getKey().getClass(),callback),
                            obj2Property(e.getValue(),null,callback));
            }
            p=new MapProperty(pm);
        }else
            p=callback.toProperty(obj);
        return p;
    }
}
