/*
 * Test stand-in for the Shout3D engine, enough to run the custom_nodes Network* nodes.
 */
package shout3d.core;

public class Node {
}
