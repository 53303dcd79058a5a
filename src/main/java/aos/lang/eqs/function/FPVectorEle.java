package aos.lang.eqs.function;

import java.util.Stack;
import java.util.Vector;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Ele;

/**
 * Element access for ele(x,i) and x[i]: indices start at 1. An index vector walks into
 * nested vectors, so x[2,1] is the first element of the second element of x.
 */
public class FPVectorEle extends Ele {

	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		Object index = stack.pop();
		Object vector = stack.pop();
		stack.push(element(vector, index));
	}

	static Object element(Object vector, Object index) throws ParseException {
		Vector indices;
		if (index instanceof Vector) {
			indices = (Vector) index;
		} else {
			indices = new Vector();
			indices.add(index);
		}
		Object result = vector;
		for (Object i : indices) {
			if (!(result instanceof Vector) || !(i instanceof Number)) {
				throw new ParseException("ele: cannot take element " + i + " of " + result);
			}
			int pos = ((Number) i).intValue();
			if (pos < 1 || pos > ((Vector) result).size()) {
				throw new ParseException("ele: index " + pos + " out of range in " + result);
			}
			result = ((Vector) result).elementAt(pos - 1);
		}
		return result;
	}
}
