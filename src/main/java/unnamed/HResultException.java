/*
 * Checked exception carrying an optional message and a long result code that callers read through
 * the getter.
 */
package unnamed;

public class HResultException extends Exception
{
	public HResultException()
	{
		super();
	}
	public HResultException(String message)
	{
		super(message);
	}

	public HResultException(String message, long hresult)
	{
		super(message);
		m_hresult = hresult;
	}

	public long getHresult()
	{
		return m_hresult;
	}
	
	/**
	 * Stays -1 unless the three-argument constructor sets it.
	 */
	private long m_hresult = -1;
}
