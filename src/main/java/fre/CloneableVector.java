package fre;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Vector;

/**
 * Vector whose clone also clones each element, one level deep.
 */
public class CloneableVector extends Vector implements Cloneable {

   public CloneableVector() {
      super();
   }

   public CloneableVector(final int initialCapacity) {
      super(initialCapacity);
   }

   public CloneableVector(final int initialCapacity, final int capacityIncrement) {
      super(initialCapacity, capacityIncrement);
   }

   public CloneableVector(final Collection c) {
      super(c);
   }

   /**
    * Walks up from cls to the nearest class that declares clone(). Throws InternalError only if
    * the chain ends without finding one.
    */
   public static Method getInheritedCloneMethod(Class cls) {
      while (true) {
         try {
            return cls.getDeclaredMethod("clone", null);
         } catch (final Exception e) {
            cls = cls.getSuperclass();
            if (cls == null) {
               throw new InternalError(e.toString());
            }
         }
      }
   }

   @Override
   public Object clone() {
      // super.clone() copies only the references; each slot is then replaced by its element's own
      // clone. An element whose nearest clone() is not public, such as a String or an Integer
      // under Object.clone(), keeps its reference. A null element or any failed call makes the
      // whole method return null instead of a partial copy.
      final Vector v = (Vector) super.clone();
      for (int i = 0; i < this.size(); i += 1) {
         Class cls = null;
         try {
            final Object o = this.get(i);
            cls = o.getClass();
            final Method method = CloneableVector.getInheritedCloneMethod(cls);
            if (Modifier.isPublic(method.getModifiers())) {
               v.setElementAt(method.invoke(o, (Object[]) null), i);
            }
         } catch (final Exception e) {
            System.out.println("CloneableVector.clone() error cloning object of type: "
                  + (cls == null ? "null" : cls.getName()));
            e.printStackTrace();
            return null;
         }
      }
      return v;
   }

}
