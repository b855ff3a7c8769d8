/*
 * Checks ReflexTool's access to fields and methods by reflection, using a small linked Node type.
 * It covers dumping an object to JSON up to a depth, reading and writing field chains, instance
 * and static fields and a superclass's private field. It also covers calling methods by name and
 * reading a superclass's generic type arguments. Node's static count is shared between the tests,
 * so the test that changes it sets it back to 7.
 */
package com.c3733.sdk.gamescript.utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Job 13: the reflection helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflexToolTest {

    /**
     * Two type parameters and a private field let the tests reach a superclass's generic arguments
     * and a field that only the superclass declares.
     */
    static class Base<A, B> {
        private String secret = "base";
    }

    /**
     * Binds String and Integer as Base's arguments, has one static and three instance fields, and
     * links to a next node and a list of children.
     */
    static class Node extends Base<String, Integer> {
        private static int count = 7;
        private String name;
        private Node next;
        private List<Node> children = new ArrayList<>();

        Node(String name, Node next) {
            this.name = name;
            this.next = next;
        }

        public Node getNext() {
            return next;
        }
    }

    @Test
    public void readAttributeValueStopsAtItsDepth() throws Exception {
        Node tree = new Node("a", new Node("b", null));
        tree.children.add(new Node("c", null));
        // Depth 0 gives an empty object. At depth 1 the fields are filled, including the static
        // count, but the nested node and the list elements come back empty.
        assertEquals(0, ReflexTool.readAttributeValue(tree, 0).length());
        JSONObject one = ReflexTool.readAttributeValue(tree, 1);
        assertEquals("a", one.getString("name"));
        assertEquals(7, one.getInt("count"));
        assertEquals(0, one.getJSONObject("next").length());
        assertEquals(0, one.getJSONArray("children").getJSONObject(0).length());
        JSONObject two = ReflexTool.readAttributeValue(tree, 2);
        // Depth 2 fills in b, and b's null next leaves no key.
        assertEquals("b", two.getJSONObject("next").getString("name"));
        assertEquals(false, two.getJSONObject("next").has("next"));
        assertEquals("c", two.getJSONArray("children").getJSONObject(0).getString("name"));
    }

    @Test
    public void fieldChainsAreReadAndSet() throws Exception {
        Node tree = new Node("a", new Node("b", null));
        assertEquals("b", ReflexTool.<String>getClassAttribute(tree, "next", "name"));
        // b's next is null, so the chain ends in null rather than throwing. A missing field also
        // gives null.
        assertNull(ReflexTool.getClassAttribute(tree, "next", "next", "name"));
        assertNull(ReflexTool.getClassAttribute(tree, "missing"));
        assertEquals(7, (int) ReflexTool.<Integer>getClassAttributeClass(Node.class, "count"));
        // getClassAttributeClass reads static fields only, so the instance field name gives null.
        assertNull(ReflexTool.getClassAttributeClass(Node.class, "name"));

        ReflexTool.setClassAttribute(tree, "name", "x");
        ReflexTool.setClassAttribute(Node.class, "count", 8);
        // setClassAttribute2 takes the class that declares the field, which lets it write Base's
        // private secret.
        ReflexTool.setClassAttribute2(tree, Base.class, "secret", "s");
        assertEquals("x", tree.name);
        assertEquals(8, Node.count);
        assertEquals("s", ((Base<?, ?>) tree).secret);
        // Reading secret through the Node instance gives null, so getClassAttribute does not look
        // into superclasses.
        assertNull(ReflexTool.getClassAttribute(tree, "secret"));
        // Putting count back to 7 leaves the static value as readAttributeValueStopsAtItsDepth
        // expects it.
        ReflexTool.setClassAttribute2(Node.class, "count", 7);
        assertEquals(7, Node.count);
    }

    @Test
    public void methodChainsCallsAndGenericTypes() {
        Node tree = new Node("a", new Node("b", new Node("c", null)));
        // Each name is called on the previous result, going from a to b to c. In the next line the
        // third call already returns null, and the chain ends in null instead of throwing.
        assertEquals("c", ReflexTool.<Node>getClassMethods(tree, "getNext", "getNext").name);
        assertNull(ReflexTool.getClassMethods(tree, "getNext", "getNext", "getNext", "getNext"));
        assertEquals("bc", ReflexTool.runClassMethod("abc", "substring", int.class, 1));
        // Parameter types must match exactly: String has substring(int) but no substring(Integer),
        // so the boxed type gives null.
        assertNull(ReflexTool.runClassMethod("abc", "substring", Integer.class, 1));
        // Passing a Class as the target calls a static method. The next line names CharSequence,
        // the interface that declares length.
        assertEquals(5, (int) ReflexTool.<Integer>runClassMethod(Integer.class, "valueOf", new Class[]{int.class}, new Object[]{5}));
        assertEquals(3, (int) ReflexTool.<Integer>runClassMethod("abc", CharSequence.class, "length", new Class[]{}, new Object[]{}));
        // getType reads Node's generic superclass, Base<String, Integer>, and index 0 is the
        // default. Index 2 is past the end and gives null. Base's own superclass, Object, has no
        // type arguments, so it also gives null.
        assertEquals(String.class, ReflexTool.getType(Node.class));
        assertEquals(Integer.class, ReflexTool.getType(Node.class, 1));
        assertNull(ReflexTool.getType(Node.class, 2));
        assertNull(ReflexTool.getType(Base.class));
    }
}
