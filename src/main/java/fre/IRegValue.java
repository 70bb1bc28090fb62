package fre;

/**
 * Interface to be implemented by all of the returned registry value objects.
 */
public interface IRegValue {

    /**
     * @return String The name of the value.
     */
    public String getName();

    /**
     * @return int The type of the value: 1 string, 3 binary, 4 dword.
     */
    public int getType();

    /**
     * @return Object The value's data: a String, a Vector of Byte or an Integer,
     * as given by the type.
     */
    public Object getData();
}
