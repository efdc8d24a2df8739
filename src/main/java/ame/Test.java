/*
 * Clones a PointWrap, changes the copy's a and its c.x, then prints both objects so their fields
 * can be compared.
 */
package ame;

public class Test {
    public static void main(String[] args) throws CloneNotSupportedException{
        PointWrap t1 = new PointWrap();
        t1.a = 10; t1.b = 20;
        t1.c.x = 30; t1.c.y = 40;

        PointWrap t3 = (PointWrap) t1.clone();
        t3.a = 100; t3.c.x = 300;
        System.out.println(t1.a + " " + t1.b + " " + t1.c.x + " " + t1.c.y);
        System.out.println(t3.a + " " + t3.b + " " + t3.c.x + " " + t3.c.y);
    }
}
