package com.obvibex.worldbook;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class WorldBook implements TreeSelectionListener{
	public static final String VERSION = ".5";
	public static String[] NAME_TYPES = {"English", "Indian", "Spanish", "Chinese"};
	JFrame frame;         //The main Jframe window
	JTree tree;           //The JTree on the left of the screen
	JEditorPane editPane; //The right side of the Jframe
	Information currentInfo = null; //The currently selected Information
	List<Information> cultures = new ArrayList<Information>(); //stores all the culture objects
	
	/**
	 * Creates the Jframe with a tree on the left and an editorpane on the right.
	 * @param infos - The top level of Information objects
	 */
	public void createAndDisplay(List<Information> infos)
	{
		frame = new JFrame("World Book");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The placeholder root is hidden by setRootVisible(false) below, so the top-level entries
		// in infos appear as the visible roots.
		DefaultMutableTreeNode rootnode = new DefaultMutableTreeNode(new Information("root", "", null));
		for(Information info : infos)
		{
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(info);
			rootnode.add(node);
			addChildNodes(node, info);
		}
		tree = new JTree(rootnode);
		tree.setRootVisible(false);
		// The tree reports selection changes to valueChanged, which shows the node's text.
		tree.addTreeSelectionListener(this);
		// The pane renders HTML, so getInfo() is treated as markup.
		editPane = new JEditorPane("text/html", "");
		JScrollPane treescroll = new JScrollPane(tree);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				                          treescroll, editPane);
		frame.add(split);
		frame.setSize(600, 400); 
		frame.setVisible(true);
	}
	
	/**
	 * Adds the calling nodes children to the branch as TreeNodes.
	 * @param node - The JTree node being created
	 * @param info - The Information object being turned into a branch
	 */
	protected void addChildNodes(DefaultMutableTreeNode node, Information info)
	{
		// Leaves have null children, which ends the recursion.
		if(info.children == null)
			return;
		for(Information child : info.children)
		{
			DefaultMutableTreeNode childnode = new DefaultMutableTreeNode(child);
			node.add(childnode);
			addChildNodes(childnode, child);
		}
	}
	
	/**
	 * Returns a name for the English language
	 * @param isplace - Whether this is a name for a place or a person
	 * @return - The generated name
	 */
	public String getEnglishName(boolean isplace)
	{
		String[] first = {"A", "Birm", "Chi", "Cov", "Ed", "Ex", "Glou", "Lan", 
				          "Lei", "Lic", "Mar", "New", "Nott", "Ox", "Pet", "Sal",
				          "South", "Sund", "West", "Win"};
		String[] second = {"amp", "bang", "ber", "cam", "cari", "carl", "cas", "cest",
		 	               "chest", "dur", "en", "et", "in", "ing", "is", "lich",
		 	               "lon", "minst", "new", "ply", "ver"};
		String[] third = {"dee", "deen", "dom", "or", "er", "tle", "try", "borough",
				          "bridge", "burgh", "bury", "derry", "field", "ford",
				          "ham", "isle", "land", "port", "pool", "ton"};
		String name;
		if(isplace)
		{
			// val is 0 to 5, so place names are three-part half the time. Values 3, 4 and 5 each
			// give one of the two-part combinations.
			int val = (int)(Math.random() * 6);
			if(val < 3)
				name = first[(int)(Math.random() * 20)] + second[(int)(Math.random() * 20)] + third[(int)(Math.random() * 20)];
			else if(val < 4)
				name = first[(int)(Math.random() * 20)] + second[(int)(Math.random() * 20)];
			else if(val < 5)
				name = first[(int)(Math.random() * 20)] + third[(int)(Math.random() * 20)];
			else
				name = second[(int)(Math.random() * 20)] + third[(int)(Math.random() * 20)];
		}
		else
		{
			// For person names, 0 to 1 gives three parts (2 in 6) and 2 to 3 gives first plus
			// second (2 in 6). The rest give a two-part name using an ending.
			int val = (int)(Math.random() * 6);
			// In person names, multiplying by 7 limits the ending to the first seven entries of
			// third.
			if(val < 2)
				name = first[(int)(Math.random() * 20)] + second[(int)(Math.random() * 20)] + third[(int)(Math.random() * 7)];
			else if(val < 4)
				name = first[(int)(Math.random() * 20)] + second[(int)(Math.random() * 20)];
			else if(val < 5)
				name = first[(int)(Math.random() * 20)] + third[(int)(Math.random() * 7)];
			else
				name = second[(int)(Math.random() * 20)] + third[(int)(Math.random() * 20)];
		}
		// Capitalizes the first letter. substring(0,1) needs a non-empty name, which holds because
		// every syllable in the arrays is non-empty.
		String c = name.substring(0,1);
		c = c.toUpperCase();
		name = c + name.substring(1);
		return name;
	}
	
	/**
	 * Returns a name for a spanish language
	 * @param isplace - Whether this is a name for a place or a person
	 * @return
	 */
	public String getSpanishName(boolean isplace)
	{
		String[] pre = { "San ", "Los ", "Las ", "El ", "Santa "};
		String[] first = {"an", "fran", "veg", "di", "pas", "mar", "ros", "albu",
				          "fer", "hermi", "manza", "zihua", "ense", 
	                       };
		String[] second = {"ton", "cis", "gel", "eg", "quer", "nand", "sill", "nill",
				           "tan", "nad"};
		String[] third = {"io", "co", "es", "as", "o", "a", "que", "ejo"};
		String name;
		int val = (int)(Math.random() * 6);
		if (val < 3)
			name = first[(int)(Math.random() * first.length)] + second[(int)(Math.random() * second.length)] + third[(int)(Math.random() * third.length)];
		else if(val < 5)
			name = first[(int)(Math.random() * first.length)] + third[(int)(Math.random() * third.length)];
		else
			name = second[(int)(Math.random() * second.length)] + third[(int)(Math.random() * third.length)];
		String c = name.substring(0,1);
		c = c.toUpperCase();
		name = c + name.substring(1);
		// The prefix is added after capitalizing, so the capitalized prefix stays in front. Each
		// prefix ends in a space. Half of place names get one.
		if(isplace)
		{
			if((int)(Math.random() * 6) < 3)
				name = pre[(int)(Math.random() * pre.length)] + name;
		}
		return name;
	}
	
	/**
	 * Generates a Chinese name.
	 * @param isplace - Whether this is a name for a place or a person.
	 * @return
	 */
	public String getChineseName(boolean isplace)
	{
		String[] first = {"bei", "nan", "dong", "xi", "xhong", "jing", "zhou", "zun",
				          "shu", "yu"};
		String[] second = {"yi", "er", "san", "si", "wu", "liu", "qi", "ba", "jiu",
				           "shi"};
		String[] third = {"bai", "hei", "hong", "huang", "huide", "juhong", "jan", "lu",
				          "yin", "zi"};
		String[] fourth = {"chang", "gan", "lao", "leng", "ning", "qing", "shi", "xin",
				           "yun", "zhe"};
		String[] fifth = {"chuan", "dao", "guang", "hai", "he", "hu", "jiang", "men",
				          "shan", "shulin"};
		String[][] allsyll = {first, second, third, fourth, fifth};
		int one = (int)(Math.random() * allsyll.length);
		int two = (int)(Math.random() * allsyll.length);
		// The two syllable groups are drawn independently, so both syllables may come from the
		// same group.
		String name = allsyll[one][(int)(Math.random() * allsyll[one].length)] + allsyll[two][(int)(Math.random() * allsyll[two].length)];
		String c = name.substring(0,1);
		c = c.toUpperCase();
		name = c + name.substring(1);
		return name;
	}
	
	/**
	 * Creates an Indian name.
	 * @param isplace - Whether this is a name for a place or a person.
	 * @return
	 */
	public String getIndianName(boolean isplace)
	{
		String[] allsyll = {"ba", "ban", "brah", "cha", "chan", "chi", "da", "de", "di", "don",
				            "dra", "gar", "gi", "gu", "jah", "jay", "ka", "ki", "ko", "la", "li", "lu",
				            "ma", "mil", "mu", "na", "nam", "ni", "pa", "pal", "pe", "pu", "pur", "put",
				            "ra", "ri", "rim", "ru", "sa", "san", "ta", "tan", "tek", "ti", "tin", "tu",
				            "va", "ve", "vi", "yan"};
		int numsyll = (int)(Math.random() * 8);
		if(numsyll == 1)
			numsyll = 2;
		else if(numsyll == 7)
			numsyll = 3;
		else if(numsyll == 8)
			numsyll = 4;
		String name = allsyll[(int)(Math.random() * allsyll.length)];
		// The first syllable is taken before the loop, so the loop starts at 1 and numsyll is the
		// total syllable count.
		for(int i = 1; i < numsyll; i++)
		{
			name = name + allsyll[(int)(Math.random() * allsyll.length)];
		}
		String c = name.substring(0,1);
		c = c.toUpperCase();
		name = c + name.substring(1);
	    return name;
	}
	
	/**
	 * Returns a name for a specific language.
	 * @param type - The languages to generate a name for
	 * @param isplace - Whether this is a name for a place or a person
	 * @return
	 */
	public String getName(String type, boolean isplace)
	{
		if(type == null)
			type = NAME_TYPES[(int)(Math.random() * NAME_TYPES.length)];
		// A null type picks one of NAME_TYPES at random. Any string other than English, Indian or
		// Spanish falls through to the Chinese generator.
		if(type.equals("English"))
			return getEnglishName(isplace);
		if(type.equals("Indian"))
			return getIndianName(isplace);
		if(type.equals("Spanish"))
			return getSpanishName(isplace);
		else
			return getChineseName(isplace);
	}
	
	/**
	 * Returns 3 random domains. No domain duplicated.
	 * @return
	 */
	public String[] generate3Domains()
	{
		// Picks three distinct indices by redrawing on collision. This needs Religion.DOMAINS to
		// hold at least three entries, or the redraw loops never end.
		int one = (int)(Math.random() * Religion.DOMAINS.length);
		int two = (int)(Math.random() * Religion.DOMAINS.length);
		while(one == two)				
			two = (int)(Math.random() * Religion.DOMAINS.length);
		int three = (int)(Math.random() * Religion.DOMAINS.length);
		while((three == two) || (three == one))
			three = (int)(Math.random() * Religion.DOMAINS.length);
		String[] s = {Religion.DOMAINS[one], Religion.DOMAINS[two], Religion.DOMAINS[three]};
		return s;
	}
	
	/**
	 * Returns an Information with a randomly generated god for a pantheon
	 * @param nametype - The language name to generate.
	 * @param culturename - The culture it came from 
	 * @return
	 */
	public Information generateReligionPantheonGod(String nametype, String culturename)
	{
		String title = getName(nametype, false);
		String[] domains = generate3Domains();
		return new Religion(title, "Pantheon", null, domains, 
				Religion.getHolySymbol(domains[0]), "");
	}
	
	/**
	 * Generates a pantheon of 4d6 gods.
	 * @param language - The language name to generate.
	 * @param culturename - The culture it came from 
	 * @return
	 */
	public Information generateReligionPantheon(String language, String culturename)
	{
		// Four six-sided dice give 4 to 24 gods. There is always at least one, so the trailing ",
		// " removed below is always present.
		int numgods = ((int)(Math.random() * 6) + 1) + ((int)(Math.random() * 6) + 1) 
				      + ((int)(Math.random() * 6) + 1) + ((int)(Math.random() * 6) + 1);
		List<Information> gods = new ArrayList<Information>();
		for(int i = 0; i < numgods; i++)
		{
			gods.add(generateReligionPantheonGod(language, culturename));
		}
		String title = "Pantheon w/" + numgods + " gods";
		String description = "The gods are: ";
		for(Information i : gods)
		{
			description = description + i.getTitle() + ", ";
		}
		// Strips the final ", " appended after the last god's title. For example, "The gods are:
		// Ab, Cd, " becomes "The gods are: Ab, Cd".
		description = description.substring(0, description.length()-2);
		description = description + "  It came from the " + culturename + " culture. ";
		//gods, not domains
		return new Religion(title, "Pantheon", culturename, null, 
				null, description, gods);
	}
	
	/**
	 * Generates a monotheistic religion.
	 * @param language - The language name to generate.
	 * @param culturename - The culture it came from 
	 * @return
	 */
	public Information generateReligionMonotheistic(String language, String culturename)
	{
		String name = getName(language, false);
		String title = name;
		String[] domains = generate3Domains();
		return new Religion(title, "Monotheistic", culturename, domains, 
				Religion.getHolySymbol(domains[0]), "");
	}
	
	/**
	 * Generates a demonic religion.
	 * @param language - The language name to generate.
	 * @param culturename - The culture it came from 
	 * @return
	 */
	public Information generateReligionDemonSect(String language, String culturename)
	{
		String name = getName(language, false);
		String title = name;
		String[] domains = generate3Domains();
		return new Religion(title, "Demon Sect", culturename, domains, 
				Religion.getHolySymbol(domains[0]), "");
	}
	
	/**
	 * Generates a spiritualistic religion
	 * @param language - The language name to generate.
	 * @param culturename - The culture it came from 
	 * @return
	 */
	public Information generateReligionSpiritual(String language, String culturename)
	{
		String name = getName(language, false);
		String title = name;
		String[] domains = generate3Domains();
		return new Religion(title, "Mystical", culturename, domains, 
				Religion.getHolySymbol(domains[0]), "");
	}
	
	/**
	 * Returns a random religion, with parts randomly generated
	 * @return
	 */
	public Information generateReligion()
	{
		// This needs at least one culture, or get() throws. generateAllInfo calls generateNations
		// first, which always creates a culture when the list is empty. Every entry is cast to
		// Culture, so only Culture objects may be added to cultures.
		int primculturenum = (int)(Math.random() * cultures.size());
		Information culture = cultures.get(primculturenum);
		String language = ((Culture)culture).getLanguage();
		// Duplicate entries weight the draw: Pantheon and Demon Sect each come up 3 in 10, and
		// Monotheistic and Spiritualistic each 2 in 10.
		String[] types = {"Pantheon", "Pantheon", "Pantheon", 
				          "Monotheistic", "Monotheistic", "Demon Sect", 
				          "Demon Sect", "Demon Sect", "Spiritualistic",
				          "Spiritualistic"};
		String type = (types[(int)(Math.random() * types.length)]);
		Information info;
		if(type.equals("Pantheon"))
			info = generateReligionPantheon(language, culture.getTitle());
		else if(type.equals("Monotheistic"))
			info = generateReligionMonotheistic(language, culture.getTitle());
		else if(type.equals("Demon Sect"))
			info = generateReligionDemonSect(language, culture.getTitle());
		else
			info = generateReligionSpiritual(language, culture.getTitle());
		return info;
	}
	
	/**
	 * Generates religions popular in the world, rather than by region.
	 * @param num - Number of religions to generate
	 * @return
	 */
	public Information generateReligions(int num)
	{
		String text = "This world has " + num + " popular or noteworthy religions.";
		List<Information> religions = new ArrayList<Information>();
		for(int i = 0; i < num; i++)
		{
			religions.add(generateReligion());
		}
		Information i = new Information("Religions", text, religions);
		return i;
	}
	
	/**
	 * Generates a culture, covering a different region. Only creates the actual culture, but 
	 * nothing else.
	 * @return
	 */
	public Culture generateCulture()
	{
		String type = NAME_TYPES[(int)(Math.random() * NAME_TYPES.length)];
		String name = getName(type, false);
		Culture c = new Culture(name, type, "");
		return c;
	}
	
	/**
	 * Generates nations like Hungary and the US that are states instead of cultural groups
	 * @param num The number of nations to create
	 * @return
	 */
	public Information generateNations(int num)
	{
		List<Information> nations = new ArrayList<Information>();
		for(int i = 0; i < num; i++)
		{
			Culture c = null;
			//40% chance to create a new culture, otherwise reuse an existing one
			if((Math.random() < .4) || (cultures.size() == 0))
			{
				c = generateCulture();
				cultures.add(c);
			}
			else
			{
				int cnum = (int)(Math.random() * cultures.size());
				c = (Culture)cultures.get(cnum);
			}
			// The nation's name and its rulers' names use the language of its founding culture.
			String name = getName(c.getLanguage(), false);
			// The founding culture is always stored first. The checks below compare against index
			// 0 for that reason.
			String[] cs = {c.getName()};
			String government = Nation.GOVERNMENTS[(int)(Math.random() 
					            * Nation.GOVERNMENTS.length)];
			// The array is sized by the government type, so a government with zero rulers gives an
			// empty array.
			String[] rulers = new String[Nation.numRulers(government)];
			for(int j = 0; j < rulers.length; j++)
			{
				rulers[j] = getName(c.getLanguage(), false);
			}
			nations.add(new Nation(name, cs, government, rulers, ""));
		}
		// Extra cultures are assigned in a second pass, after every nation exists, so the pick can
		// draw on cultures created by later nations.
		for(Information i : nations)
		{
			Nation n = (Nation)i;
			double chance = Math.random();
			// A third of nations try to add one extra culture. Since .1 < .33, the second-culture
			// branch is a subset of this one, so about 10% of nations try for two extras.
			if(chance < .33)
			{
				String culture1 = cultures.get((int)(Math.random() 
						*cultures.size())).getTitle();
				int acount = 0;
				// The retry cap of 10 stops this loop from spinning forever when only one culture
				// exists. After 10 misses, nothing is added.
				while(culture1.equals(n.getCultures()[0]))
				{
					culture1 = cultures.get((int)(Math.random() *cultures.size())).getTitle();
					acount++;
					if(acount >= 10)    
						break;    //Nation likely contains *all* the cultures. Tough luck
				}
				if(acount < 10)
				{
					n.addCulture(culture1);
				}
				if(chance < .1)
				{
					String culture2 = cultures.get((int)(Math.random() 
							*cultures.size())).getTitle();
					int bcount = 0;
					// culture2 must differ from both the original culture and culture1. The same
					// cap of 10 applies.
					while((culture2.equals(n.getCultures()[0])) || culture2.equals(culture1))
					{
						culture2 = cultures.get((int)(Math.random() *cultures.size())).getTitle();
						bcount++;
						if(bcount >= 10)    //if >= 10, Nation likely contains all cultures.
							break;    
					}
					if(bcount < 10)
					{
						n.addCulture(culture2);
					}
				}
			}
		}
		Information nationstop = new Information("Nations", "", nations);
		return nationstop;
	}
	
	/**
	 * Creates a list of all the Information in the world.
	 * @return
	 */
	public List<Information> generateAllInfo()
	{
		List<Information> info = new ArrayList<Information>();
		info.add(new Information("Intro", "", null));
		// The number of nations is rolled with four six-sided dice, giving 4 to 24. This call must
		// come before the Cultures node and generateReligions, because it fills the cultures list
		// they read.
		Information nations = generateNations((int)(Math.random() * 6) + 1 + ((int)(Math.random() * 6) + 1) + ((int)(Math.random() * 6) + 1) + ((int)(Math.random() * 6) + 1));
		info.add(nations);
		// The Cultures node wraps the same list object that generateNations filled, not a snapshot
		// of it.
		Information culturestop = new Information("Cultures", "", cultures);
		info.add(culturestop);
		// The number of religions is rolled with three four-sided dice, giving 3 to 12.
		info.add(generateReligions((int)(Math.random() * 4) + 1 + ((int)(Math.random() * 4) + 1)  + ((int)(Math.random() * 4) + 1)));
		info.add(new Information("Timelines", "", null));
		return info;
	}
	
	public static void main(String args[])
	{
		try {
			// If Nimbus cannot be loaded, the program only logs the failure and keeps the default
			// look and feel.
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			System.err.println("Nimbus look and feel not found.");
		}
		WorldBook wb = new WorldBook();
		List<Information> info = wb.generateAllInfo();
		wb.createAndDisplay(info);
	}

	@Override
	/**
	 * Displays the selected item's text in the editor
	 */
	public void valueChanged(TreeSelectionEvent event) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)event.getPath().getLastPathComponent();
		if(node == null)
			return;
		// Every node built in createAndDisplay holds an Information object, so this cast holds for
		// nodes in this tree.
		Information info = (Information)node.getUserObject();
		if(info == null)
			return;
		currentInfo = info;
		editPane.setText(info.getInfo());
	}
}
