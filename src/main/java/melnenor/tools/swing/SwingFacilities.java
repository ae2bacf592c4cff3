/*
 * Prints a short banner describing the utility classes when run directly.
 */
package melnenor.tools.swing;

public class SwingFacilities
{
	/**
	 * Ignores its arguments.
	 */
	public static void main(String[] args)
	{
		System.out.println("\n Swing Facilities, copyright 2011 Examplesoft Corp.");
		System.out.println("    A set of utility classes for simplifying use of swing components.\n");
	}

}
