/*
 * Checked, package-private exception with an optional message and nothing else.
 */
package aos.gui.controller;

class OPNLoadingException extends Exception
{

    public OPNLoadingException()
    {
        super();
    }

    public OPNLoadingException(String message)
    {
        super(message);
    }

}
