package com.obvibex.mapgen.model;

/**
 *
 * An action for part of the overall Undo system. Stores all the information
 * needed to either undo or redo a thing
 *
 */
public class UndoAction {
	/**
	 * Kind of change recorded. For the MODIFY_* values, the note beside each one gives the type of
	 * value it carries.
	 */
	public enum Action {
		ADD,
		REMOVE,

		//Generic "modify" use for buttons and the like. Modifiers:
		//modifier1 - Modification: bool or string. string used when doing quick text button
		//modifer2 - button toggled: boolean. generic use for doing quick buttons. DO NOT USE WHEN doing multiple of same button.
		MODIFY,
		MODIFY_FILL, //bool
		MODIFY_BORDER, //bool
		MODIFY_OPACITY, //bool
		MODIFY_WIDTH, //int
		MODIFY_HEIGHT, //int
		MODIFY_CLOSURE, //boolean
		MODIFY_END_ANGLE, //double
		MODIFY_START_ANGLE, //double
		MODIFY_SNAP, //Snap.SnapElement
		MODIFY_TAGS, //ArrayList<Tag>
		MODIFY_STYLE, //Style
		MODIFY_TEXTURE, //PadImage
		MODIFY_COLOR, //Color
		MODIFY_HASH_INVERT, //bool
		MODIFY_ID_TYPE, //string
		MODIFY_SIZE, 
		MODIFY_LOCATION, //Point [4 for line, all others 1] 
		MODIFY_TEXT, 
		MODIFY_ROTATION,
		MODIFY_OUTLINE_COLOR, //Color
		MODIFY_OUTLINE_SIZE, //float
		MODIFY_FONT, //String (Font family)
		MODIFY_GMONLY, //boolean
		MODIFY_LABEL, //String (Text label set to display)
		MODIFY_LABEL_BG_COLOR, //Color
		MODIFY_LABEL_TEXT_COLOR, //Color
		MODIFY_SHOW_ROOFLINE, //boolean


		REORDER //for lines,contours,mapitems
	};
	/**
	 * Kind of map element an action applies to. Callers cast the untyped object field according to
	 * this value.
	 */
	public enum Thing {
		LINE,
		LINE_PT,
		CONTOUR,
		CONTOUR_PT,
		CONTOUR_FILL,
		MAPITEM,
		TEXT,
		LINE_GROUP,
		CONTOUR_GROUP,
		MAPITEM_GROUP
	}

	private Action action;
	private Thing thing;
	private Object object;
	private Object modifier1;
	private Object modifier2;
	private Object parent;

	/**
	 * For actions that need no modifiers or parent. Those three fields stay null.
	 */
	public UndoAction(Action action, Thing thing, Object object) {
		this(action,thing,object,null,null,null);
	}

	/**
	 * No argument is checked, so any of them may be null. UndoActionGroup passes null for action,
	 * thing and object.
	 */
	public UndoAction(Action action, Thing thing, Object object, Object modifier1, Object modifier2, Object parent) {
		this.action = action;
		this.thing = thing;
		this.object = object;
		this.modifier1 = modifier1;
		this.modifier2 = modifier2;
		this.parent = parent;
	}

	public Action getAction()
	{
		return action;
	}

    /**
     * @return the thing
     */
    public Thing getThing() {
        return thing;
    }

	/**
     * @return the object
     */
    public Object getObject() {
        return object;
    }

	/**
     * @return the modifier1
     */
    public Object getModifier1() {
        return modifier1;
    }

	/**
     * @return the modifier2
     */
    public Object getModifier2() {
        return modifier2;
    }

	/**
     * @return the parent (particularly for undoing a ADD/REMOVE actions)
     */
    public Object getParent() {
        return parent;
    }

	/**
     * @param parent the parent to set
     */
    public void setParent( Object parent ) {
        // Parent is the only field that can change after construction.
        this.parent = parent;
    }

}
