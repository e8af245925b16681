package org.javia.arity;

import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Stand-in for arity's Symbols (arity is served by no registry here): eval hands the expression to
 * the served exp4j, reading the pin pad's × and ÷ as * and /.
 */
public class Symbols {

    public double eval(String expression) throws SyntaxException {
        try {
            return new ExpressionBuilder(expression.replace('×', '*').replace('÷', '/')).build().evaluate();
        } catch (RuntimeException e) {
            throw new SyntaxException(expression, e);
        }
    }
}
