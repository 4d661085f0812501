/*
 * Converts annotated bean objects to and from Property trees by reflection. dataBeanCaches keeps
 * each registered class's @DataBean type and code, and beanCaches keeps each bean class's
 * @DataField fields sorted by name, whose positions become the byte keys of a BeanProperty.
 * obj2Property and property2obj look up or register the class's DataBeanCache and give
 * PropertyUtil a callback that walks nested beans through those field arrays. Field arrays are
 * built on first use, recursing into nested bean and collection element types. Encoder and decoder
 * must see the same field names, since a key is only a sort position.
 */
package com.torritix.beethoven.whiteboard.framework.message.data;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.NullProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;
import com.torritix.beethoven.whiteboard.core.property.PropertyType;
import com.torritix.beethoven.whiteboard.core.property.PropertyUtil;

import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataHelper {

  private final static InternalLogger logger = InternalLoggerFactory.getInstance(DataHelper.class);

  private final static Map<String, DataBeanCache> dataBeanCaches = new ConcurrentHashMap<>();

  /**
   * Keyed by class name. Fields are sorted by name, so for fields b and a, a gets key 0 and b gets
   * key 1.
   */
  private final static Map<String, DataFieldCache[]> beanCaches = new ConcurrentHashMap<>();

  /**
   * Bean classes whose field list is being built below a field, so building a bean that holds its
   * own type (a tree node with children) does not recurse without end.
   */
  private final static Set<Class<?>> building = Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());

  /**
   * Encodes a nested bean: each field value is converted by PropertyUtil with this same callback
   * and stored under its array index cast to byte. A field whose read throws is logged and left
   * out of the map. An index of 128 or more wraps in the cast, e.g. index 128 becomes key -128.
   */
  private final static PropertyUtil.Obj2BeanPropertyCallback obj2BeanPropertyCallback = new PropertyUtil.Obj2BeanPropertyCallback() {
    @Override
    public Property<?> toProperty(Object obj) throws MessageException {
      DataFieldCache[] fieldCaches = beanCaches.get(obj.getClass().getName());
      if (fieldCaches == null) {
        DataHelper.createFieldCache(obj.getClass());
        fieldCaches = beanCaches.get(obj.getClass().getName());
      }
      if (fieldCaches == null) {
        return new NullProperty();
      } else {
        Map<Byte, Property<?>> property = new HashMap<>();
        for (int i = 0; i < fieldCaches.length; i++) {
          try {
            property.put((byte) i, PropertyUtil.obj2Property(fieldCaches[i].getField().get(obj), fieldCaches[i]
                .getClazz(), this));
          } catch (IllegalArgumentException | IllegalAccessException e) {
            logger.error(e.getMessage(), e);
          }
        }
        return new BeanProperty(property);
      }
    }
  };

  /**
   * Decodes with PropertyUtil; for bean values the callback creates the class through its
   * no-argument constructor and sets each field from the entry with the matching byte key,
   * recursing with the field's declared class and, for List, Set or Map fields, their type
   * arguments.
   */
  @SuppressWarnings("unchecked")
  private static Object property2Object(Property<?> property, Class<?> clazz, Class<?>[] actualTypes)
      throws MessageException {
    return PropertyUtil.property2obj(property, clazz, actualTypes, new PropertyUtil.BeanProperty2ObjCallback() {
      @SuppressWarnings("rawtypes")
      @Override
      public Object toObj(Property<?> property, Class<?> clazz) throws MessageException {
        DataFieldCache[] fieldCaches = beanCaches.get(clazz.getName());
        if (fieldCaches == null) {
          DataHelper.createFieldCache(clazz);
          fieldCaches = beanCaches.get(clazz.getName());
        }
        Map<Byte, Property<?>> values = (Map) ((BeanProperty) property).getValue();
        Object body;
        try {
          // Needs an accessible no-argument constructor; if creation fails the error is logged and
          // this bean decodes to null.
          body = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e1) {
          logger.error(e1.getMessage(), e1);
          return null;
        }

        for (Map.Entry<Byte, Property<?>> e : values.entrySet()) {
          Byte key = e.getKey();
          // Keys outside the field array are skipped, so with three fields a key of 5 or -1 is
          // ignored instead of failing.
          if (key == null || key < 0 || key >= fieldCaches.length) {
            continue;
          }
          DataFieldCache fieldCache = fieldCaches[key];
          if (fieldCache != null) {
            Class<?>[] actualTypes = null;
            try {
              // Only collection fields carry element types; any other field passes null.
              if (fieldCache instanceof CollectionDataFieldCache){
                actualTypes = ((CollectionDataFieldCache) fieldCache).getActualTypes();
              }
              fieldCache.getField().set(body, property2Object(e.getValue(), fieldCache.getClazz(),actualTypes));
            } catch (IllegalArgumentException | IllegalAccessException e1) {
              // A field that cannot be set is logged and keeps its constructor value, while the
              // remaining fields are still filled.
              logger.error(e1.getMessage(), e1);
            }
          }
        }
        return body;
      }
    });
  }

  public final static void registerCache(Class<?> clazz) throws MessageException {
    if (!dataBeanCaches.containsKey(clazz.getName())) {
      DataBean typeAnno = clazz.getAnnotation(DataBean.class);
      if (typeAnno == null) {
        throw new MessageException("@DataBean must be present!");
      }
      dataBeanCaches.put(clazz.getName(), new DataBeanCache(typeAnno.type(), typeAnno.code(),clazz));
      createFieldCache(clazz);
    }
  }

  /**
   * Builds the sorted field array for clazz and stores it, replacing any earlier one. List and Set
   * fields need one concrete type argument, Map fields need two, and Object is refused for any of
   * them; a bean-typed field gets its own array built first.
   */
  private static void createFieldCache(Class<?> clazz) throws MessageException {
    Field[] dataFields = getDataFields(clazz);
    List<DataFieldCache> fieldList = new ArrayList<>(dataFields.length);
    for (Field field : dataFields) {
      PropertyType propertyType = PropertyType.getType(field.getType());
      DataFieldCache fieldCache;
      if (propertyType == PropertyType.List || propertyType == PropertyType.Set) {
        Class<?>[] actualTypes = createFieldActualTypeCache(field);
        // A raw type leaves no type arguments, e.g. a field declared as List rather than
        // List<String> is rejected here.
        if (actualTypes == null || actualTypes.length==0) {
          throw new MessageException(clazz.getName() + "." + field.getName() + " List类型数据必须以范型形式定义");
        }
        if (actualTypes[0]==Object.class){
          throw new MessageException(clazz.getName() + "." + field.getName() + " List类型数据不能以Object作为范型");
        }
        fieldCache = new CollectionDataFieldCache(field,propertyType,field.getType(),actualTypes);
      } else if (propertyType == PropertyType.Map){
        Class<?>[] actualTypes = createFieldActualTypeCache(field);
        if (actualTypes == null || actualTypes.length<2) {
          throw new MessageException(clazz.getName() + "." + field.getName() + " Map类型数据必须以范型形式定义");
        }
        // For example Map<String, Integer> passes while Map<String, Object> is refused.
        if (actualTypes[0]==Object.class || actualTypes[1]==Object.class){
          throw new MessageException(clazz.getName() + "." + field.getName() + " Map类型数据不能以Object作为范型");
        }
        fieldCache = new CollectionDataFieldCache(field,propertyType,field.getType(),actualTypes);
      }else {
        fieldCache = new DataFieldCache(field,propertyType,field.getType());
        // building.add is false while the type is already being built. For a bean class Node with
        // a Node field, the top call adds Node and builds it once more; that inner build finds
        // Node in building and stops.
        if (fieldCache.getType() == PropertyType.Bean && building.add(field.getType())) {
          try {
            createFieldCache(field.getType());
          } finally {
            building.remove(field.getType());
          }
        }
      }
      fieldList.add(fieldCache);
    }
    // Sorting by name fixes the key order, because getDeclaredFields returns fields in no
    // particular order.
    Collections.sort(fieldList, new Comparator<DataFieldCache>() {
      @Override
      public int compare(DataFieldCache o1, DataFieldCache o2) {
        return o1.getName().compareTo(o2.getName());
      }
    });
    beanCaches.put(clazz.getName(), fieldList.toArray(new DataFieldCache[fieldList.size()]));
  }
  
  /**
   * Reads the field's generic type arguments as classes and builds field arrays for bean-typed
   * ones. A raw type yields null; an argument that is not a plain class ends the loop, e.g.
   * Map<String, List<Integer>> gives [String, null].
   */
  private static Class<?>[] createFieldActualTypeCache(Field field) throws MessageException {
    Class<?>[] r = null;
    try {
      ParameterizedType pt = (ParameterizedType) field.getGenericType();
      if (pt == null || pt.getActualTypeArguments() == null){
        return null;
      }
      r =  new Class[pt.getActualTypeArguments().length];
      int i = 0;
      for (Type type : pt.getActualTypeArguments()){
        r[i++] = (Class<?>)type;
        if (PropertyType.getType((Class<?>)type) == PropertyType.Bean && building.add((Class<?>)type)){
          try {
            createFieldCache((Class<?>)type);
          } finally {
            building.remove((Class<?>)type);
          }
        }
      }
    } catch (Exception e) {
      // non-generic or non-class type arguments leave the partially filled result
    }
    return r;
  }

  /**
   * Registers clazz if needed, then round-trips the stored type through its byte code, which gives
   * the same constant back for either value.
   */
  public final static DataType getDataType(Class<?> clazz) throws MessageException {
    return DataType.valueOf(getDataBeanCache(clazz).getType().getCode());
  }

  public final static short getDataCode(Class<?> clazz) throws MessageException {
    return getDataBeanCache(clazz).getCode();
  }

  public final static Property<?> obj2Property(Object body) throws MessageException {
    if (body == null) {
      throw new MessageException("Body can't be null");
    }
    DataBeanCache beanCache = getDataBeanCache(body.getClass());
    return beanCache.toProperty(body);
  }

  public final static Object property2obj(Property<?> prop, Class<?> clazz) throws MessageException {
    DataBeanCache beanCache = getDataBeanCache(clazz);
    return beanCache.toObj(prop);
  }

  private static DataBeanCache getDataBeanCache(Class<?> clazz) throws MessageException {
    DataBeanCache beanCache = dataBeanCaches.get(clazz.getName());
    if (beanCache == null) {
      registerCache(clazz);
      beanCache = dataBeanCaches.get(clazz.getName());
    }
    return beanCache;
  }

  private static Field[] getDataFields(Class<?> clazz) {
    List<Field> fieldList = new ArrayList<>();
    Field[] dFields = clazz.getDeclaredFields();
    if (dFields != null) {
      for (Field dfield : dFields) {
        if (isDataField(dfield)) {
          fieldList.add(dfield);
        }
      }
    }
    Class<?> superClass = clazz.getSuperclass();
    // Object and interfaces have no superclass.
    if (superClass != null && superClass != Object.class) {
      Field[] superFields = getDataFields(superClass);
      if (superFields != null && superFields.length > 0) {
        for (Field field : superFields) {
          if (isDataField(field) && !isContain(fieldList, field)) {
            fieldList.add(field);
          }
        }
      }
    }
    Field[] result = new Field[fieldList.size()];
    fieldList.toArray(result);
    return result;
  }

  private static boolean isDataField(Field field) {
    return field.getAnnotation(DataField.class) != null;
  }

  private static boolean isContain(List<Field> fieldList, Field field) {
    for (Field temp : fieldList) {
      if (temp.getName().equals(field.getName())) {
        return true;
      }
    }
    return false;
  }

  static class DataBeanCache {

    private final DataType type;

    private final short code;

    private final Class<?> clazz;

    DataBeanCache(DataType type, short code, Class<?> clazz) {
      this.type = type;
      this.code = code;
      this.clazz = clazz;
    }

    DataType getType() {
      return type;
    }

    short getCode() {
      return code;
    }

    Class<?> getClazz() {
      return clazz;
    }

    Property<?> toProperty(Object obj) throws MessageException {
      return PropertyUtil.obj2Property(obj, clazz, obj2BeanPropertyCallback);
    }

    Object toObj(Property<?> prop) throws MessageException {
      return property2Object(prop, clazz, null);
    }
  }

  static class DataFieldCache {

    private final Field field;

    private final PropertyType type;
    
    private final Class<?> clazz;

    DataFieldCache(Field field, PropertyType type,Class<?> clazz) {
      super();
      this.field = field;
      this.type = type;
      this.clazz = clazz;
      // Opened once here so the callbacks can read and write private fields.
      field.setAccessible(true);
    }

    String getName() {
      return field.getName();
    }

    Field getField() {
      return field;
    }

    PropertyType getType() {
      return type;
    }
    
    Class<?> getClazz(){
      return this.clazz;
    }
    
  }
  
  /**
   * Field entry for List, Set or Map fields: one element type for List and Set, key and value
   * types for Map.
   */
  static class CollectionDataFieldCache extends DataFieldCache{

    private final Class<?>[] actualTypes;
    
    
    CollectionDataFieldCache(Field field, PropertyType type, Class<?> clazz, Class<?>[] actualTypes) {
      super(field, type, clazz);
      this.actualTypes = actualTypes;
    }

    Class<?>[] getActualTypes() {
      return actualTypes;
    }
    
  }
}
