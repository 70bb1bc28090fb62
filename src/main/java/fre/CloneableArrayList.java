package fre;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;

/**
 * ArrayList whose clone also clones each element, one level deep.
 */
public class CloneableArrayList extends ArrayList implements Cloneable {

   public CloneableArrayList() {
      super();
   }

   public CloneableArrayList(final int initialCapacity) {
      super(initialCapacity);
   }

   public CloneableArrayList(final Collection c) {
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
      // whole result null.
      final ArrayList v = (ArrayList) super.clone();
      for (int i = 0; i < this.size(); i += 1) {
         Class cls = null;
         try {
            final Object o = this.get(i);
            cls = o.getClass();
            final Method method = CloneableArrayList.getInheritedCloneMethod(cls);
            if (Modifier.isPublic(method.getModifiers())) {
               v.set(i, method.invoke(o, (Object[]) null));
            }
         } catch (final Exception e) {
            System.out.println("CloneableArrayList.clone() error cloning object of type: "
                  + (cls == null ? "null" : cls.getName()));
            e.printStackTrace();
            return null;
         }
      }
      return v;
   }

}
