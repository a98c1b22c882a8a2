package S4V4teF;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HiRQm5fgA09B {

	public static Object oOsjX1gojbo1(Method method, Object receiver, Object[] args) throws IllegalAccessException, InvocationTargetException {
		return method.invoke(receiver, args);
	}
}
