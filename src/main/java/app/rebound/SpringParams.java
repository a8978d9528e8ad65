/*
 * A pair of doubles named tension and friction, used as stiffness and damping in springConfig and
 * as position and velocity in ReboundSpring's state objects.
 */
package app.rebound;

public final class SpringParams {
    public static final SpringParams DEFAULT;
    public final int configType;

    static {
        DEFAULT = new SpringParams(176, 26);
    }

    public double tension;
    public double friction;

    public SpringParams() {
        this.configType = 1;
    }

    /**
     * 刚度, 阻尼
     */
    public SpringParams(double tension, double friction) {
        // configType 0 marks values given through this constructor; only then does toString print
        // them, and it always shows stiffness and damping as 0.0.
        this.configType = 0;
        this.tension = tension;
        this.friction = friction;
    }

    @Override
    public String toString() {
        String ret = super.toString();
        switch (configType) {
            case 0:
                return "tension,friction=[" + tension + "," + friction + "]" +
                        "stiffness,damping=[" + 0.0 + "," + 0.0 + "]";
        }
        return ret;
    }
}
