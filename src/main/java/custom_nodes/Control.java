/*
 * Maps three boolean inputs to one selection index: the node observes b1, b2 and b3 and, when one
 * is set to false, writes 0, 1 or 2 to choice. Observers are attached in the constructor and
 * detached in finalize.
 */
package custom_nodes;

import shout3d.core.BooleanField;
import shout3d.core.Field;
import shout3d.core.FieldObserver;
import shout3d.core.IntField;
import shout3d.core.Node;

/**
 * A custom node for a three option control input device
 */
public class Control extends Node implements FieldObserver{

	public final BooleanField b1 = new BooleanField(this, "b1", 0, true);
	public final BooleanField b2 = new BooleanField(this, "b2", 0, true);
	public final BooleanField b3 = new BooleanField(this, "b3", 0, true);
	public final IntField     choice = new IntField(this, "choice", 0, 0);

	public Control(){
		b1.addFieldObserver(this, null);
		b2.addFieldObserver(this, null);
		b3.addFieldObserver(this, null);
	}
	
	@Override
	protected void finalize () throws Throwable{
		b1.removeFieldObserver(this);
		b2.removeFieldObserver(this);
		b3.removeFieldObserver(this);
		super.finalize ();
	}

	//	FieldObserver interface
	public void onFieldChange(Field theField, Object data){

		// Setting a field to true changes nothing, so choice keeps the last selection; for
		// example, b2 set to false gives choice 1.
		if(theField == b1 && !b1.getValue()){
			choice.setValue(0);
		}else if(theField == b2 && !b2.getValue()){
			choice.setValue(1);
		}else if(theField == b3 && !b3.getValue()){
			choice.setValue(2);
		}
	}
}
