package matrix.deck.eai;

import matrix.deck.SharedObject;

import vrml.external.Node;

/**
 * A shared object as EAIViewer loads it: its name and the Group node its content goes into.
 */
public class SO implements SharedObject {
	private String name;
	/**
	 * The Group node the content goes into; unlike the name, it is fixed at construction.
	 */
	private Node transform;

	public SO(String name, Node transform){
		this.name = name;
		this.transform = transform;
	}

	public void setName(String n){ name = n; }

	public String getName(){ return name; }

	public Node getTransform(){ return transform; }
}
