/*
 * Describes the DDE client bean to the JavaBeans introspector: no properties, one event set and
 * eleven public methods. Classes are found by name through classForName and cached in static
 * fields, so later calls reuse a class once it has been found. Method and class names pass through
 * xorDecode first. Each descriptor method returns null if building fails with an Exception, such
 * as a missing method, while a missing class surfaces as NoClassDefFoundError, which these catch
 * blocks do not handle.
 */
package com.pelririo;

import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class DdeClientBeanInfo extends SimpleBeanInfo
{
  /**
   * Returns an empty array, so this info exposes no properties to the introspector.
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      PropertyDescriptor descriptors[] = { 
         };

      return descriptors;
    }
    catch(Exception e)
    {
      return null;
    }
  }

  public EventSetDescriptor[] getEventSetDescriptor()
  {
    try
    {
      EventSetDescriptor EventSetDescriptorDdeClient[] = new EventSetDescriptor[1];

      // The four listener method names that deliver the event, in the order the descriptor reports
      // them.
      String methodName[] = { 
        xorDecode(""), xorDecode(""), xorDecode(""), xorDecode("")
      };

      // Lazy cache: the class is looked up only while the static field is still null, and the
      // result is stored for later calls.
      Class serverClassTmp = 
         serverClass == null ? ( 
         serverClass = classForName(xorDecode(""))) : serverClass;

      Class listenerClassTmp = 
         listenerClass == null ? ( 
         listenerClass = 
        		 classForName(xorDecode(""))) : listenerClass;

      // Builds the single event set from the source class, the event set name, the listener type,
      // its method names, and the names of the add and remove listener methods; an
      // IntrospectionException from a missing method makes the whole method return null.
      EventSetDescriptorDdeClient[0] = new EventSetDescriptor(
        serverClassTmp, 
        xorDecode(""), 
        listenerClassTmp, 
        methodName, 
        xorDecode(""), 
        xorDecode("")
      );
      
      return EventSetDescriptorDdeClient;
    }
    catch(Exception e)
    {
      return null;
    }
  }

  public MethodDescriptor[] getMethodDescriptors()
  {
	// With the shared flag nonzero, each cached class below is used as it is and never looked up,
	// so a field that is still null stays null in the parameter lists.
	int flag=DdeClient.flowFlag;
    try {
      Class stringClazz = stringClass != null || flag != 0 ? stringClass : (
        stringClass = classForName(xorDecode("")));

      byte byteBuffer[] = new byte[1];
      Class noParams[] = new Class[0];
      // Each parameter type list feeds one getMethod lookup below; int and boolean use the
      // primitive TYPE classes because getMethod matches parameter types exactly.
      Class intParams[] = { 
        Integer.TYPE
      };
      Class stringStringParams[] = { 
        stringClazz, stringClazz
      };
      Class stringStringIntParams[] = { 
        stringClazz, stringClazz, Integer.TYPE
      };
      Class stringStringIntIntParams[] = { 
        stringClazz, stringClazz, Integer.TYPE, Integer.TYPE
      };
      Class stringBytesIntIntParams[] = { 
        stringClass != null || flag != 0 ? stringClass : (stringClass = classForName(xorDecode(""))), byteArrayClass != null || flag != 0 ? byteArrayClass : (
          byteArrayClass = classForName(xorDecode(""))), Integer.TYPE, Integer.TYPE
      };
      Class stringIntParams[] = { 
        stringClass != null || flag != 0 ? stringClass : (stringClass = classForName(xorDecode(""))), Integer.TYPE
      };
      Class stringIntIntParams[] = { 
        stringClazz, Integer.TYPE, Integer.TYPE
      };
      Class stringIntBooleanIntParams[] = { 
        stringClass != null || flag != 0 ? stringClass : (stringClass = classForName(xorDecode(""))), Integer.TYPE, Boolean.TYPE, Integer.TYPE
      };
      Class secondStringIntIntParams[] = { 
        stringClass != null || flag != 0 ? stringClass : (stringClass = classForName(xorDecode(""))), Integer.TYPE, Integer.TYPE
      };
      Class thirdStringIntIntParams[] = { 
        stringClass != null || flag != 0 ? stringClass : (stringClass = classForName(xorDecode(""))), Integer.TYPE, Integer.TYPE
      };
      // Each parameter descriptor array is sized to one method's parameter count and is shared
      // between descriptors with the same number of parameters; the descriptors carry no names or
      // details.
      ParameterDescriptor noParamDescs[] = new ParameterDescriptor[0];
      ParameterDescriptor oneParamDescs[] = { 
        new ParameterDescriptor()
      };
      ParameterDescriptor twoParamDescs[] = { 
        new ParameterDescriptor(), new ParameterDescriptor()
      };
      ParameterDescriptor threeParamDescs[] = { 
        new ParameterDescriptor(), new ParameterDescriptor(), new ParameterDescriptor()
      };
      ParameterDescriptor fourParamDescs[] = { 
        new ParameterDescriptor(), new ParameterDescriptor(), new ParameterDescriptor(), new ParameterDescriptor()
      };
      
      // Eleven descriptors, each found by reflection on the client class by decoded name and exact
      // parameter list; one failed lookup throws NoSuchMethodException, and the method then
      // returns null instead of a partial array.
      MethodDescriptor methodDescriptors[] = { 
        
        
        new MethodDescriptor(
        		(clientClass != null || flag != 0 ? clientClass : (
                    clientClass = classForName(xorDecode(""))))
          .getMethod(
          xorDecode(""), 
          
          stringStringParams), twoParamDescs), 
          
          
         new MethodDescriptor(
        		 (clientClass != null || flag != 0 ? clientClass : (
                 clientClass = classForName(xorDecode(""))))
          .getMethod(
          xorDecode(""), 
          
          stringStringIntParams), threeParamDescs), 
          
          
        new MethodDescriptor(
         (clientClass != null || flag != 0 ? clientClass : (
                 clientClass = classForName(xorDecode(""))))
          .getMethod(
          xorDecode(""), 
          
          stringStringIntIntParams), fourParamDescs), 
          
          
        new MethodDescriptor(
         (clientClass != null || flag != 0 ? clientClass : (
                 clientClass = classForName(xorDecode(""))))
          .getMethod(
          xorDecode(""), 
          
          noParams), noParamDescs), 
          
        new MethodDescriptor(
         (clientClass != null || flag != 0 ? clientClass : (
                 clientClass = classForName(xorDecode(""))))
          .getMethod(
          xorDecode(""), 
          
          intParams), oneParamDescs), 
          
          
        new MethodDescriptor(
         (clientClass != null || flag != 0 ? clientClass : (
                 clientClass = classForName(xorDecode(""))))
          .getMethod(
          xorDecode(""), 
          
          stringBytesIntIntParams), fourParamDescs), 
          
          
         new MethodDescriptor(
         (clientClass != null || flag != 0 ? clientClass : (
                 clientClass = classForName(xorDecode(""))))
          .getMethod(
          xorDecode(""), 
          
          stringIntParams), twoParamDescs), 
          
          
         new MethodDescriptor(
         (clientClass != null || flag != 0 ? clientClass : (
                 clientClass = classForName(xorDecode(""))))
          .getMethod(
          xorDecode(""), 
          
          stringIntIntParams), threeParamDescs), 
          
          
         new MethodDescriptor(
         (clientClass != null || flag != 0 ? clientClass : (
                 clientClass = classForName(xorDecode(""))))
          .getMethod(
          xorDecode(""), 
          
          stringIntBooleanIntParams), fourParamDescs), 
          
          
        new MethodDescriptor(
         (clientClass != null || flag != 0 ? clientClass : (
                 clientClass = classForName(xorDecode(""))))
          .getMethod(
          xorDecode(""), 
          
          secondStringIntIntParams), threeParamDescs), 
          new MethodDescriptor(
                  (clientClass != null || flag != 0 ? clientClass : (
                          clientClass = classForName(xorDecode(""))))
                   .getMethod(
                   xorDecode(""), 
                   
                   thirdStringIntIntParams), threeParamDescs)
      };

      return methodDescriptors;
    }
    catch(Exception e)
    {
      return null;
    }
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so it passes
   * through the callers' catch (Exception) blocks instead of yielding null.
   */
  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException classNotFoundException)
    {
      throw new NoClassDefFoundError(classNotFoundException.getMessage());
    }
  }

  /**
   * XORs each character with a five-character key that repeats along the string; character 7, for
   * example, uses key[7 % 5] = key[2]. Passing the result through again gives back the input,
   * since XOR with the same key undoes itself.
   */
  private static String xorDecode(String str)
  {
    char key[] = { 
      ']', 'Q', 'e', '$', '"'
    };
    char dst[] = str.toCharArray();
    int i;
    for (i = 0; i < dst.length; i++)
      dst[i] ^= key[i % key.length];

    return new String(dst);
  }

  static final long serialVersionUID = 587712287647880767L;
  /**
   * Cached classes, null until first looked up and shared by every instance of this bean info.
   */
  static Class serverClass;
  static Class listenerClass;
  static Class stringClass;
  static Class byteArrayClass;
  static Class clientClass;
}
