package COM.ralvarex.gwt.components.mapping;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.util.Debug;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import yguard.A.A.A.B;
import yguard.B.A.E;
import yguard.B.A.H;
import yguard.B.A.I;
import yguard.B.A.M;
import yguard.B.A.X;
import yguard.B.A.Y;
import yguard.B.D.e;
import yguard.B.G.D.K;
import yguard.B.G.DA;
import yguard.B.G.FA;
import yguard.B.G.H.A.BA;
import yguard.B.G.H.A.CA;
import yguard.B.G.H.A.G;
import yguard.B.G.H.A.IA;
import yguard.B.G.H.A.W;
import yguard.B.G.H.A.g;
import yguard.B.G.H.A.j;
import yguard.B.G.H.A.x;
import yguard.B.G.H.A.z;
import yguard.B.G.H.L;
import yguard.B.G.H.m;
import yguard.B.G.NA;
import yguard.B.G.P;
import yguard.B.G.RA;
import yguard.B.G.S;
import yguard.B.G.n;
import yguard.B.I.A.A;
import yguard.B.I.GA;
import yguard.B.I.QA;
import yguard.B.I.SA;
import yguard.B.I.U;
import yguard.B.I.Z;
import yguard.B.I.fA;
import yguard.B.I.fB;
import yguard.B.I.q;
import yguard.B.I.tB;

/**
 * This class is responsible for organizing different components of the
 * Mapping Graph and facilitate the interaction between them.
 *
 */
public class GHierarchicGraph extends GMappingGraph
{
  public final static int RESET_TO_DEFAULT = 0;
  public final static int RESET_KEEP_EXPAND = 1;
  public final static int RESET_KEEP_STATE = 2;
  
  /**
   * Registration key for the gnode id data provider. drawNode fills the provider, and
   * CustomDrawingDistanceCalculator.initialize reads it back by this same key, so both must keep
   * using this constant.
   */
  private final static String GNODE_ID_DPKEY = "GNODE_ID_DPKEY";
  
  GHierarchyManager hm;
  GDisplayManager dm;
  
  GNodeFinder finder;

  /**
   * Apis to layout hierarchical folder nodes
   */
  protected A hierarchy;
  
  private int nodeCnt;
  private int edgeCnt;
  private boolean isEdgeNoBend;
  
  /**
   * Attribute containing the declaration of the nodes
   */
  protected GtAttr hierarchyAttr;
  
  /**
   * Hierarchical layout algorithm
   */
  private m hierarchicLayouter;

  /**
   * Data provider mapping a yfiles node to its string id
   */
  private I nodeId;
  
  /**
   * Data provider mapping a yfiles node to its gnode id
   */
  private I gnodeId;
  
  /**
   * List of all the main folder nodes
   */
  private GtAttrList mainGroupNodeList;
  
  /**
   * Map of all the gnodes
   */
  private Map<String, GNode> gnodeMap;
  
  /**
   * Map of all the gnodes by type
   */
  private Map<String,Set<GNode>> gnodeMapByType;
  
  /**
   * Map of folder node to a set of gnodes in the folder
   */
  private Map<GNode, Set<GNode>> gnodeGroupMap;
  
  /**
   * Map of the main folder gnodes
   */
  private Map<String, GNode> gnodeMainGroupMap;
  
  /**
   * Map of Yfiles node to gnode
   */
  private Map<Y, GNode> nodeToGNodeMap;
  
  /**
   * Map of all the sequence nodes using a node type as the key
   */
  private Map<String, List<Y>> sequenceNodeMap;
  
  /**
   * List of all the gedges in the graph
   */
  private List<GEdge> edgeList;
  
  /**
   * Map of yfiles edges using the key
   */
  private Map<String,H> edgeMap;

  /**
   * Map of GEdges using the key
   */
  private Map<String, GEdge> gedgeMap;

  /**
   * Map of yfiles edges that are hidden by the folder
   */
  private Map<Y, List<H>> hideEdgeMap;
  
  /**
   * List of all the nodes that will be collapsed
   */
  private List<GNode> collpasedNodeList;
  
  /**
   * Distance between two nodes
   */
  private int nodeToNodeDist;
  
  /**
   * Distance between two edges
   */
  private int edgeToEdgeDist;
  
  private int minDist;
  private int minFirstSegDist;
  private int minLastSegLength;
  private int minLength;
  private boolean adjustNodeDistance = false;
  private boolean fitContentWidth = false;
  
  /**
   * Background color
   */
  private Color bgColor = MappingUtil.COLOR_BACKGROUND;
  
  /**
   * List of all the node renderer for each node type
   */
  private Map<String, String> nodeRendererMap;
  
  /**
   * maximum width of text for each column
   */
  private Map<Integer,Integer> columnMaxTextWidths;
  
  /**
   * Layout Hints to preserve old layout
   */
  private M hintMap;
  
  /**
   * Hint factory
   */
  private z hintsFactory;
  
  /**
   * Contains the current filter list
   */
  private GtAttrList filterList;
  
  private GtAttrList overviewFilterList;
  
  /**
   * Constructor
   */
  public GHierarchicGraph(U view)
  {
    // initialize() uses the inherited graph, so it runs only after super(view).
    super(view);
    view.B(new GDefaultGraph2DRenderer());
    initialize();
  }
  
  /**
   * Initializes mapping graph structures
   */
  protected void initialize()
  {
    gnodeMap = new HashMap<String,GNode>(); 
    gnodeMapByType = new HashMap<String,Set<GNode>>();
    gnodeGroupMap = new HashMap<GNode,Set<GNode>>();
    nodeToGNodeMap = new HashMap<Y, GNode>();
    sequenceNodeMap = new HashMap<String, List<Y>>();
    edgeMap = new HashMap<String,H>();
    gedgeMap = new HashMap<String,GEdge>();
    edgeList = new ArrayList<GEdge>();
    hideEdgeMap = new HashMap<Y, List<H>> ();
    collpasedNodeList = new ArrayList<GNode>();
    nodeRendererMap = new HashMap<String,String>();
    columnMaxTextWidths = new HashMap<Integer,Integer>();
    nodeId = graph.µ();
    graph.A(K.E, nodeId);
    gnodeId = graph.µ();
    graph.A(GNODE_ID_DPKEY, gnodeId);
    
    hm = new GHierarchyManager(this);
    dm = new GDisplayManager(this);
    finder = new GNodeFinder(this);
    hierarchy = new A(graph);
    hierarchy.A(new yguard.B.I.A.K._A());
  }
  
  /**
   * Re-initializes mapping graph
   */
  public void reinitialize()
  {    
    graph.s();
    
    hm.reset();
    
    // Renderer names and column text widths are not reset here, so they carry over into the next
    // init.
    gnodeMap = new HashMap<String,GNode>();
    gnodeMapByType = new HashMap<String,Set<GNode>>();
    gnodeGroupMap = new HashMap<GNode,Set<GNode>>();
    nodeToGNodeMap = new HashMap<Y, GNode>();
    sequenceNodeMap = new HashMap<String, List<Y>>();
    edgeMap = new HashMap<String,H>();
    gedgeMap = new HashMap<String,GEdge>();
    hideEdgeMap = new HashMap<Y, List<H>>();
    collpasedNodeList = new ArrayList<GNode>();
    edgeList = new ArrayList<GEdge>();

    // Each key's old provider is removed before a fresh one is registered, so neither key keeps
    // the previous graph's map.
    graph.E(K.E);
    nodeId = graph.µ();
    graph.A(K.E,nodeId);
    graph.E(GNODE_ID_DPKEY);
    gnodeId = graph.µ();
    graph.A(GNODE_ID_DPKEY,gnodeId);
    finder = new GNodeFinder(this);
  }
  
  /**
   * Initializes the gnode structure for mapping graph from nodes and edges
   * declaration
   */
  @Override
  protected void init()
  {         
    // The order matters. Edges are parsed after the gnode map because buildGEdge drops edges whose
    // endpoints are not in gnodeMap. The folder map comes after the edges because getFolderParent
    // walks the gnode's in and out edges.
    setEdgeRealizer();
    buildGNodeMap();
    buildEdgeList();
    buildFolderMap(); 
    setAutoCollapse();
    resetNodeState(true);
    buildLayout();
    
    setBackground();
  }
  
  /**
   * Collapse the nodes 
   */
  private void collapseNodes(List<GNode> list)
  {    
    for(int i=0; i<list.size(); i++)
    {
      GNode gnode = list.get(i);
      if(gnode.isCollapseNode())
      {
        collapseNode(gnode);
      }
    }
  }
  
  /**
   * @return display manager for this map
   */
  public GDisplayManager getDisplayManager()
  {
    return dm;
  }
  
  /**
   * @return hierarchy manager for this map
   */
  public GHierarchyManager getHierarchyManager()
  {
    return hm;
  }
  
  /**
   * @return node finder for this map
   */
  public GNodeFinder getFinder()
  {
    return finder;
  }
  
  /**
   * @see GMappingGraph#getLayouter()
   */
  @Override
  protected n getLayouter()
  {
    return hierarchicLayouter;
  }
  
  /**
   * Automatically collapse the nodes depending on their id count
   */
  protected void setAutoCollapse()
  {
    dm.updateCollapseByCount();
  }
  
  /**
   * Sets the background color for mapping graph
   */
  protected void setBackground()
  {
    tB renderer = (tB)view.ª();
    renderer.A(bgColor);
  }
  
  /**
   * Build the layouter for this mapping graph
   */
  protected void buildLayout()
  {
    hierarchicLayouter = new m();
    hierarchicLayouter.D((byte)1);
    hierarchicLayouter.O((byte)1);
    hierarchicLayouter.F(new x(new L()));
    hierarchicLayouter.G(new x(new L()));
    hierarchicLayouter.d(false);
    // The bend-removal stage is added only if setEdgeNoBend was called before init, because
    // buildLayout runs only from init.
    if(isEdgeNoBend)
      hierarchicLayouter.H(new RemoveBendsStage());
    
    // The node placer settings apply only when the placer is a G.
    BA nodePlacer = hierarchicLayouter.ɪ();
    if(nodePlacer instanceof G)
    {
      ((G)nodePlacer).J(true);
      ((G)nodePlacer).A(1);
    }
    
    //use customized distance calculator
    hierarchicLayouter.ɷ().A(new CustomDrawingDistanceCalculator());
    
    Z defaultGraph2DRenderer = (Z)view.à();
    defaultGraph2DRenderer.setNestedEdgeDrawingOrderEnabled(true);
  }
  
  /**
   * Build the incremental layouter for this mapping graph
   */
  protected void buildIncrementalLayout()
  {
    // toggleNode sets this value before calcLayout. doLayout sets it back to 1 on every full
    // layout.
    hierarchicLayouter.O((byte)0);
  }

  /**
   * Set up all the distances for the layouter
   */
  protected void setLayoutDistance()
  {
    // Example: with adjustNodeDistance on and the widest node_id 120 px wide, the base becomes
    // 195. That value is used only if it exceeds minLength; with adjustNodeDistance off, minLength
    // is always used. Every node entry must carry a node_id.
    int eldMinLength = 0;
    if( adjustNodeDistance )
    {
      /*
       * Use the width of the widest node_id text as the base min length
       */
      Font font = getFont();
      FontRenderContext renderContext = new FontRenderContext(font.getTransform(), true, true);
      GtValueList nodeValueList = nodeAttr.getValueList();
      int width;
      for(int i = 0; i < nodeValueList.size(); i++)
      {
        GtValue value = (GtValue)nodeValueList.get(i);
        String str = value.getAttrListValue().getSingleValueForAttr("node_id").getStringValue();
        width = (int)font.getStringBounds(str, renderContext).getBounds().getWidth();
        if( width > eldMinLength )
          eldMinLength = width;
      }
    }
    hierarchicLayouter.s(nodeToNodeDist);
    hierarchicLayouter.q(edgeToEdgeDist); 
    hierarchicLayouter.r(40.0);
    
    // add a fixed offset to the min length
    eldMinLength += 75;
    
    IA eld = hierarchicLayouter.ɢ();
    eld.A(minDist);
    eld.D(minFirstSegDist);
    eld.E(minLastSegLength);
    
    if( adjustNodeDistance && eldMinLength > minLength )
      eld.B(eldMinLength);
    else
      eld.B(minLength);
    
    eld.C(0.0);
  }
  
  /**
   * Perform the layout (bulk and morph)
   */
  protected void doLayout(boolean redraw)
  {
    Point lastViewpoint = null;
    
    // A viewpoint is captured only once a graph has been laid out before. In fit-content mode a
    // null viewpoint means the first layout, so the view is fitted instead of restored.
    if( isInitialized ) {
      lastViewpoint = view.y();
    }
    
    S gl = null;
    setLayoutDistance();
    
    hierarchicLayouter.O((byte)1);
    
    yguard.B.I.A.L glc = new yguard.B.I.A.L(graph);
    glc.H();
    
    // The hint factory and hint map must be in place before any incremental drawNode or createEdge
    // call, since those put hints into hintMap. The key is removed again after the layout.
    hintsFactory = hierarchicLayouter.ɸ();
    hintMap = e.A();
    graph.A(m.Յ,hintMap);
    
    Rectangle r = null;
    if( ! fitContentWidth )
    {
      r = graph.Ï();

      if( ! adjustNodeDistance ) {
        view.setBounds(0, 0, 0, 0);
        view.setPreferredSize(new Dimension(600, 400));
        view.I();
      } else {
        view.B(0, 0);
      }

      gl = new NA(hierarchicLayouter).Ĭ(graph);

      Rectangle r1 = gl.Ï();

      // If the new layout is shorter than the current graph, its own bounds are used. Otherwise
      // the current bounds get a 20 px margin on every side, e.g. (0,0,800,600) becomes
      // (-20,-20,840,640).
      if (r1.height < r.height)
        view.C(r1.x, r1.y, r1.width, r1.height);
      else
        view.C(r.x - 20, r.y - 20, r.width + 40, r.height + 40);
    }
    
    CA scf = hierarchicLayouter.¥(graph);
    setFolderLayerSequence(scf);    

    if( ! fitContentWidth )
    {
      QA morpher = new QA(view, gl);
      if (redraw) {
        morpher.G(false);
        morpher.F(true);
      }
      morpher.K();

      if( ! redraw ) {
        view.Û();
      }

      // Uses the node from the cursor if it has one, otherwise the node with the smallest p.A,
      // where -1 marks that no candidate has been found yet. The current zoom is kept on redraw,
      // and 1 is used on the first draw.
      if( ! adjustNodeDistance )
      {
        Y node = null;
        E nc = graph.ć();
        if (nc.C()) {
          node = nc.I();
        }
        if (node == null) {
          Y[] nodes = graph.Ì();
          double x = -1;
          for (int i = 0; i < nodes.length; i++) {
            Y node1 = nodes[i];
            yguard.B.J.M p = graph.R(node1);
            if (x == -1 || p.A < x) {
              x = p.A;
              node = node1;
            }
          }
        }

        if (node != null) {
          yguard.B.J.M p = graph.R(node);
          double zoom = 1;
          if (redraw) {
            zoom = view.Ü();
          }

          view.A(zoom, new Point2D.Double(view.J(p.A), p.D), true);
        }
      }

      Rectangle r3 = view.¥();
      view.C(r3.x, r3.y, 0, 0);
      view.á();
    }
    else
    {
      // Main folders are ordered by name and each is constrained against the one before it, so
      // folders A, B, C give the pairs (B,A) and (C,B). Every main folder must have a non-null
      // name for the comparison.
      ArrayList folders = new ArrayList(gnodeMainGroupMap.values());
      Collections.sort(folders, new Comparator<GNode>() {
        public int compare(GNode o1, GNode o2)
        {
          String s1 = o1.getName();
          String s2 = o2.getName();
          return s1.compareTo(s2);
        }
      });

      for(int i = 1; i < folders.size(); i++)
      {
        scf.A(((GNode)folders.get(i)).getNode(), ((GNode)folders.get(i-1)).getNode());
      }

      new NA(hierarchicLayouter).doLayout(graph);

      Rectangle bounds = graph.Ï();
      Rectangle vis = view.getVisibleRect();

      if ( lastViewpoint == null ) {
        if (vis.getHeight() < bounds.getHeight()) {
          scaleToFitWidthOfMap(vis, bounds);
        } else {
          view.Ý();
        }
      } else {
        view.B((int)lastViewpoint.getX(), (int)lastViewpoint.getY());
      }
    }

    view.I();

    // The sequence constraint factory is released only after both layout paths have finished.
    // setFolderLayerSequence and the fit-content ordering add their constraints before that.
    scf.B();
    graph.E(m.Յ);

    // The per-type node order is taken from the finished layout, so it reflects the positions just
    // computed.
    if( fitContentWidth )
    {
      storeLayerSequence();
    }
  }

  private void scaleToFitWidthOfMap(Rectangle vis, Rectangle bounds) {
    // The scale makes the map width plus 50 px fill the visible width, e.g. a visible width of
    // 1000 and bounds of 950 give 1000 / 1000 = 1.0.
    double scale = vis.getWidth() / (bounds.getWidth()+50);

    zoom(scale);

    Rectangle wr = view.ã();

    // The vertical position is placed 20 px beyond the map height, e.g. a height of 600 gives
    // -620.
    view.B((int)wr.getX(), -20 - (int)bounds.getHeight());

    zoom(0.99);
  }

  /**
   * Scales the view to fit the width of the map
   */
  public void fitContentWidth()
  {
    Rectangle bounds = graph.Ï();
    Rectangle vis = view.getVisibleRect();

    scaleToFitWidthOfMap(vis, bounds);

    view.I();
  }
  
  /**
   * Calculate the layout for the graph and morph to the new layout
   */
  @Override
  protected void calcLayout()
  {    
    setLayoutDistance();
        
    // Layout and morph run only when view.H().Ã() is false. The view update and the removal of the
    // hint key happen in either case.
    if( !view.H().Ã() ) 
    {
      Cursor oldCursor = view.Ê().getCursor();
      try {

        yguard.B.I.A.L glc = new yguard.B.I.A.L(graph);
        glc.H();

        hintsFactory = hierarchicLayouter.ɸ();
        hintMap = e.A();
        graph.A(m.Յ,hintMap);

        view.Ê().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        S result = new NA(hierarchicLayouter).Ĭ(view.H());
        QA morpher = new QA(view, result);
        morpher.B(250L);
        morpher.G(false);
        morpher.F(true);
        yguard.B.C.K player = new yguard.B.C.K();
        player.A(view);
        player.A(250);
        player.C(yguard.B.C.G.B(morpher));
      } finally {
        // The previous cursor is restored even if the layout or the animation throws.
        view.Ê().setCursor(oldCursor);
      }

    }
    view.I();
    graph.E(m.Յ);    
  }

  protected void setFolderLayerSequence(CA scf)
  {
  }

  protected void storeLayerSequence()
  {    
    Set keySet = gnodeMapByType.keySet();
    for(String key : (Set<String>)keySet)
    {
      Set gnodes = gnodeMapByType.get(key);
      LinkedList nodeList = new LinkedList();
      for(GNode gnode : (Set<GNode>)gnodes)
      {
        if(gnode.getNode() != null)
          nodeList.add(gnode.getNode());
      }
      // Each type's drawn nodes are ordered with NodeYCoordComparator, and every node is
      // constrained after its predecessor. Undrawn nodes are skipped.
      Collections.sort(nodeList, new NodeYCoordComparator(graph));
      sequenceNodeMap.put(key, nodeList);
    }
    
    CA scf = hierarchicLayouter.¥(graph);
    
    for(String key : sequenceNodeMap.keySet())
    {
      List nodes = sequenceNodeMap.get(key);
      for(int i=1; i<nodes.size();i++)
        scf.B((Y)nodes.get(i-1), (Y)nodes.get(i));
    }
  }
  
  /**
   * Removes bends in edges
   */
  protected void eliminateBends()
  {
    yguard.B.A.Z ec = graph.t();

    while (ec.C())
    {

      q realizer = graph.X(ec.K());
      realizer.Ã();
      ec.B();
    }
  }
  
  /**
   * Map the node renderer name to the node type
   * @param nodeType node type to render
   * @param renderer name of the node renderer
   */
  public void addNodeRenderer(String nodeType, String renderer)
  {
    // A null type or renderer is ignored. A later name for the same type replaces the earlier one
    // and applies only to gnodes built afterwards that have no node_renderer value of their own.
    if(nodeType == null || renderer == null)
      return;
    
    nodeRendererMap.put(nodeType, renderer);
  }
  
  /**
   * @return return node renderer for the node type
   * @param nodeType node type to get the renderer for
   */
  public String getNodeRenderer(String nodeType)
  {
    return nodeRendererMap.get(nodeType);
  }
  
  /**
   * Redraws the mapping graph with new nodes and edges
   * @param nodeAttr the new nodes
   * @param edgeAttr the new edges
   * @param mainGroupNodeList the new main folders
   */
  public void redrawGraph(GtAttr nodeAttr, GtAttr edgeAttr, GtAttrList mainGroupNodeList)
  {
    this.nodeAttr = nodeAttr;
    this.edgeAttr = edgeAttr;
    reinitialize();
    init();
    // Main folders are created after init, which rebuilt gnodeMap, and before the drawing step,
    // which nests nodes into those folders.
    createMainGroupMap(mainGroupNodeList);
    drawGraphFromScratch();
  }
  
  /**
   * Redraw the mapping graph with current nodes and edges using
   * the default reset option
   */
  public void redrawGraph()
  {
    redrawGraph(RESET_TO_DEFAULT);
  }
  
  /**
   * Redraw the mapping graph with the new reset option
   * @param reset modify node visible state based on criteria
   */
  public void redrawGraph(int reset)
  {
    redrawGraph(reset, true, null);
  }
  
  /**
   * Redraws the mapping graph with current nodes and edges
   * @param reset modify node visible state based on criteria
   * @param collapse expand only the node type or all the nodes
   * @param type node type to expand only
   */
  public void redrawGraph(int reset, boolean collapse, String type)
  {
    // Does nothing before a graph has been drawn.
    if(nodeAttr == null || edgeAttr == null)
      return;
    
    graph.s();
    hm.reset();    
    
    switch(reset)
    {
      case RESET_TO_DEFAULT:
        resetNodeState(true);
        break;
      case RESET_KEEP_EXPAND:
        resetNodeState(false);
        break;
      case RESET_KEEP_STATE:
        resetNodeDrawnState();
        break;
      default:
        resetNodeState(true);
        break;
    }    
    resetEdgeDisplay();
    drawMainGroupMap();
    drawAllVisibleNodes();
    drawAllVisibleEdges(edgeList, false);
    
    // All folders are closed unless collapse is false and a type is given; in that case folders of
    // that type stay marked expanded.
    if(collapse || type == null)
      collapseFolderNodes(true);
    else
      collapseFolderNodes(type);

    // Duplicate folder edges are hidden only after the folders are closed, so the pass sees the
    // closed folders' edges.
    removeDuplicateEdgesFromFolder();
    
    doLayout(true); 
  }

  /**
   * Draw main folders, usually for switching between before adjust layout
   * and after adjust layout
   */
  private void drawMainGroupMap()
  {
    if(gnodeMainGroupMap == null)
      return;
    
    Object[] keys = gnodeMainGroupMap.keySet().toArray();
    for(int i=0; i<keys.length; i++)
    {
      // Every main group key must also be in gnodeMap, which createMainGroupMap ensures.
      GNode gnode = (GNode)gnodeMap.get(keys[i]);
      gnode.setFolder(true);
      // The old group node mapping is dropped before the new group node is created, so stale nodes
      // no longer resolve to this gnode.
      nodeToGNodeMap.remove(gnode.getNode());
      Y groupNode = hierarchy.L(graph);
      gnode.setDrawn(true);
      gnode.setNode(groupNode);
      nodeToGNodeMap.put(groupNode, gnode);
      
      GNodeRenderer renderer = gnode.getRenderer();
      if( renderer != null )
      {
        fB label = new fB();
        Font fnt = getFont();
        label.setFont(fnt);
        label.setText(gnode.getDisplayName());
        renderer.renderNode(getFont(), (int)label.getWidth());
      }
    }
  }
  
  /**
   * Clears all the data providers and resets to new providers
   */
  protected void resetDataProvider()
  {
    yguard.B.A.K dp = graph.B(K.E);
    graph.E(K.E);
    
    if(dp instanceof I)
      graph.A((I)dp);
    
    nodeId = graph.µ();
    graph.A( K.E,nodeId);
    gnodeId = graph.µ();
    graph.A( GNODE_ID_DPKEY,gnodeId);
  }
  
  /**
   * Clears the edge map
   */
  protected void resetEdgeDisplay()
  {
    edgeMap.clear();  
  }
  
  /**
   * Resets the node visible state to default
   */
  protected void resetNodeState(boolean defaultState)
  {
    Set keys = gnodeMap.keySet();
    for(String key : (Set<String>)keys)
    {
      GNode gnode = (GNode)gnodeMap.get(key);
      gnode.setDrawn(false);
      if(defaultState)
      {
        gnode.setHidden(false);
        if(gnode.isFolder())
          gnode.setExpanded(false);
        else
        {
          //nodes whose type is their parent type start collapsed
          if(gnode.getObjectType() == gnode.getParentType())
            gnode.setExpanded(false);
          else
            gnode.setExpanded(true);
        }
      }
    }
    
    GtAttr nodeObjectTypeAttr = null;
    GtAttr nodeObjectSubTypeAttr = null;
    GtAttr filterValueAttr = null;
    GtValue performFilterOnType = null;
    GtValue performFilterOnSubType = null;
    String filterName = null;
    String typeFilterBy = null;
    // Only the first entry of the "filter" attribute is read. When a filter list is set, it must
    // contain node_object_type, node_object_subtype and filterby, and the first attribute of
    // filterby names the attribute whose values are counted.
    if(filterList != null)
    {
      GtAttr filterAttr = filterList.getAttr("filter");
      GtValueList filterAttrValueList = filterAttr.getValueList();
      nodeObjectTypeAttr = ((GtValue)filterAttrValueList.get(0)).getAttrListValue().getAttr("node_object_type");
      nodeObjectSubTypeAttr = ((GtValue)filterAttrValueList.get(0)).getAttrListValue().getAttr("node_object_subtype");
      typeFilterBy = nodeObjectTypeAttr.getName();
      performFilterOnType = GtAttr.firstValue(nodeObjectTypeAttr);
      performFilterOnSubType = GtAttr.firstValue(nodeObjectSubTypeAttr);
      GtAttr filterByAttr = ((GtValue)filterAttrValueList.get(0)).getAttrListValue().getAttr("filterby");
      GtValue filterValue = null;
      GtValueList filterValueList = filterByAttr.getValueList();
      if(filterValueList != null)
      {
        filterValue = (GtValue)filterValueList.get(0);
        if(filterValue != null && filterValue.getAttrListValue().size() > 0)
        {
          filterValueAttr = (GtAttr)filterValue.getAttrListValue().get(0);
        }
        if(filterValueAttr != null)
          filterName = filterValueAttr.getName();
      }
    }
    
    // set hidden from display manager
    for(String key : (Set<String>)keys)
    {
      // Nodes are only ever hidden in this loop, never unhidden. With defaultState false, hidden
      // flags from the previous state survive the reset.
      GNode gnode = (GNode)gnodeMap.get(key);

      if(gnode.getFolderParent() != null)
      {
        if(!dm.isNodeViewable(gnode.getFolderParent()))
          gnode.setHidden(true);
      }
      else if(dm.isNodeHidden(gnode))
        gnode.setHidden(true);
      
      if(dm.isNodeTypeCollapsed(gnode))
        gnode.setExpanded(false);
      
      GtAttrList gnodeAttrList = gnode.getAttrList();
      GtValue gnodeTypeFilterBy = gnodeAttrList.getSingleValueForAttr(typeFilterBy);
      String nodeObjectType = gnode.getNodeObjectType();
      // The per-node filter applies only to nodes whose type-filter value equals the filter's
      // type, and only if there is a size attribute or a subtype condition to test.
      if(performFilterOnType != null && ( filterValueAttr != null || performFilterOnSubType != null) && gnodeTypeFilterBy != null && gnodeTypeFilterBy.equals(performFilterOnType))
      {
        filterNode(gnode, filterValueAttr, filterName, nodeObjectSubTypeAttr);
      }
      
      // The overview filter is checked only for nodes that are still visible, and only for those
      // whose node object type matches the filter's node_object_type.
      if( overviewFilterList != null && !gnode.isHidden() )
      {
        String filterNodeObjectType = overviewFilterList.getAttr("node_object_type").getValueList().getFirstValue().getStringValue();
        GtValueList filterByValueList = overviewFilterList.getValueListForAttr("filter_by");
        
        GtAttr combineAttr = overviewFilterList.getAttr("combine");
        GtAttrList combineAttrList = null;
        
        if(combineAttr != null) {
          GtValueList combineValueList = combineAttr.getValueList();
          if(combineValueList != null) {
            combineAttrList = combineValueList.getFirstValue().getAttrListValue();
          }
        }
        
        if( nodeObjectType.equals(filterNodeObjectType) && filterByValueList != null)
        {
          GtAttrList filterByAttrList = ((GtValue)filterByValueList.get(0)).getAttrListValue();
            
          // Every filter_by attribute must match, so one missing or unmatched attribute hides the
          // node and its folder members.
          for(int i = 0; i < filterByAttrList.size(); i++)
          {
            GtAttr attr = (GtAttr)filterByAttrList.get(i);
            //only perform filter on nodeObjectType and attribute
            GtAttr overviewFilterAttr = (GtAttr)gnodeAttrList.getAttr(attr.getName());
            if(overviewFilterAttr == null)
            {
              gnode.setHidden(true);
              hideFolderChildNodes(gnode);
              break;
            }
            if(overviewFilterAttr != null)
            {
              GtAttr combineEachAttr = combineAttrList != null ? combineAttrList.findAttr(attr.getName()) : null;
              String combineStr1 = null;
              String combineStr2 = null;
              if( combineEachAttr != null ) {
                combineStr1 = combineEachAttr.getName();
                combineStr2 = GtAttr.firstStringValue(combineEachAttr);
              }
              
              GtValueList overviewFilterValueList = overviewFilterAttr.getValueList();
              String searchStr = attr.getValueList().getFirstValue().getStringValue();
              // When "combine" names this attribute, its value names another filter_by attribute
              // whose value is appended in parentheses. For example, client=a combined with pool=b
              // searches for "a(b)".
              if( combineStr1 != null && combineStr2 != null)
              {
                GtAttr combineAttr2 = filterByAttrList.getAttr(combineStr2);
                if( combineAttr2 != null )
                  searchStr = searchStr + "("+ combineAttr2.getValueList().getFirstValue().getStringValue() + ")";
              }

              //if value is not contained, hide the node
              if(!valueListConstains(overviewFilterValueList, searchStr))
              {
                gnode.setHidden(true);
                hideFolderChildNodes(gnode);
                break;
              }
            }
          }          
        }
      }
      
    }
  }
  
  private boolean valueListConstains(GtValueList list, String searchStr)
  {
    if(list == null)
      return false;
    
    for(int i=0; i<list.size(); i++)
    {
      String value = ((GtValue)list.get(i)).getStringValue();
      // A value matches the search string either whole or by its part before the first "(". So
      // "a(b)" matches both "a(b)" and "a". A null list never matches.
      int index = value.indexOf("(");
      if(value.equals(searchStr))
        return true;
      
      if(index != -1)
      {
        value = value.substring(0, index);
        if(value.equals(searchStr))
          return true;
      }
    }
    
    return false;
  }
  
  private void hideFolderChildNodes(GNode gnode)
  {
    if(!gnode.isFolder())
      return;
    
    // Only the direct members recorded for this folder in gnodeGroupMap are hidden; the members of
    // nested folders are not visited.
    Set childenNodes = (Set)gnodeGroupMap.get(gnode);
    if(childenNodes == null)
      return;
    for(GNode childNode : (Set<GNode>)childenNodes)
    {
      childNode.setHidden(true);
    }
  }
  
  private void filterNode(GNode gnode, GtAttr filterValueAttr, String filterName, GtAttr nodeObjectSubTypeAttr)
  {
    GtAttrList gnodeAttrList = gnode.getAttrList();
    GtValueList gNodeFilter = gnodeAttrList.getValueListForAttr(filterName);
    if( filterValueAttr != null )
    {
      GtAttr sizeAttr = ((GtValue)filterValueAttr.getValueList().get(0)).getAttrListValue().getAttr("size");
      if(sizeAttr != null) {
        GtAttrList sizeAttrList = ((GtValue)sizeAttr.getValueList().get(0)).getAttrListValue();

        GtValue operatorValue = sizeAttrList.getSingleValueForAttr("operator");
        String operator = operatorValue.getStringValue();
        GtValue valueValue = sizeAttrList.getSingleValueForAttr("value");
        int valueInt = valueValue.getIntValue();
        // The count is the number of values of the filterby attribute on the node. For example,
        // with "<" and 3, a node with 2 values is hidden, and a node lacking the attribute is
        // hidden as well. Operators other than >, == and < hide nothing.
        if (operator.equals(">")) {
          if (gNodeFilter != null && gNodeFilter.size() > valueInt) {
            gnode.setHidden(true);
            hideFolderChildNodes(gnode);
          } 
        } else if (operator.equals("==")) {
          if ((valueInt == 0 && gNodeFilter == null) || (gNodeFilter != null && gNodeFilter.size() == valueInt)) {
            gnode.setHidden(true);
            hideFolderChildNodes(gnode);
          }
        } else if (operator.equals("<")) {
          if (gNodeFilter == null || (gNodeFilter != null && gNodeFilter.size() < valueInt)) {
            gnode.setHidden(true);
            hideFolderChildNodes(gnode);
          }
        }
        
        // Whenever a size filter is present, a node that carries node_object_subtype is hidden
        // regardless of the size test.
        GtValue subTypeValue = gnodeAttrList.getSingleValueForAttr("node_object_subtype");
        if (subTypeValue != null) {
          gnode.setHidden(true);
          hideFolderChildNodes(gnode);
        }
      }
    }
    
    if( nodeObjectSubTypeAttr != null )
    {
      String filterSubTypeName = nodeObjectSubTypeAttr.getName();
      GtValue filterSubType = GtAttr.firstValue(nodeObjectSubTypeAttr);
      GtValue subTypeValue = gnodeAttrList.getSingleValueForAttr(filterSubTypeName);
      // With "value_not_null", nodes that lack the subtype attribute are hidden.
      if (subTypeValue == null && filterSubType.getStringValue().equals("value_not_null")) {
        gnode.setHidden(true);
        hideFolderChildNodes(gnode);
      }      
    }
  }
  
  /**
   * Resets node drawn state
   */
  protected void resetNodeDrawnState()
  {
    // Only the drawn flag is cleared, so hidden and expanded states are kept.
    Set keys = gnodeMap.keySet();
    for(String key : (Set<String>)keys)
    {
      GNode gnode = (GNode)gnodeMap.get(key);
      gnode.setDrawn(false);
    }
  }
  
  /**
   * Change the location of the view based on gnode
   * @param gnode change the location of the view based on the gnode
   */
  public void focusView(GNode gnode)
  {
    Y node = gnode.getNode();
    // Undrawn gnodes leave the view unchanged.
    if(node == null)
      return;
    
    yguard.B.J.M ypt = graph.P(node);
    view.D(ypt.A(), ypt.B());
  }
  
  /**
   * Draws the graph described by the attribute unless it is already shown
   * @param attr attribute containing the node, edge, main group, legend and filter lists
   */
  @Override
  public void drawGraph(GtAttr attr)
  {
    drawGraph(attr, false);
  }
  
  /**
   * Draws the graph described by the attribute
   * @param attr attribute containing the node, edge, main group, legend and filter lists
   * @param force if true, the graph is redrawn even if nodes and edges are unchanged
   */
  public void drawGraph(GtAttr attr, boolean force)
  {
    GtAttrList nodeList = GtPath.newInstance().selectAttrs(attr, "*/node_list");
    // A missing node or edge list aborts the call before any state changes. The legend is
    // optional.
    if(nodeList == null || nodeList.size() == 0)
    {
      Debug.print(1, "The mapping graph did not have a node list");
      return;
    }
    GtAttrList edgeList = GtPath.newInstance().selectAttrs(attr, "*/edge_list");
    if(edgeList == null || edgeList.size() == 0)
    {
      Debug.print(1, "The mapping graph did not have a edge list");      
      return;
    }
    
    GtAttrList mainGroupNodeList = GtPath.newInstance().selectAttrs(attr,
              "*/main_group_node_list");
    
    GtAttrList legendList = GtPath.newInstance().selectAttrs(attr, "*/legend");
    if(legendList != null && legendList.size() != 0)
    {
      setLegend((GtAttr)legendList.get(0));
    }
    else
      Debug.print(3, "The mapping graph did not have a legend");
    
    // An empty filter list counts as no filter. The new filter is stored even when the graph turns
    // out unchanged below, and it is then applied at the next redraw.
    filterList = GtPath.newInstance().selectAttrs(attr, "*/filter");
    if(filterList != null && filterList.size() == 0)
      filterList = null;
    
    if(!isInitialized)
    {
      init((GtAttr)nodeList.get(0), (GtAttr)edgeList.get(0));    
      createMainGroupMap(mainGroupNodeList);
      drawGraphFromScratch();
    }
    else
    {
      // Only the first node list and edge list entries are compared. A previously null main group
      // list matches any new one, and force skips the comparison.
      if(!force && nodeAttr.equals(nodeList.get(0)) && edgeAttr.equals(edgeList.get(0)) &&
          (this.mainGroupNodeList == null || this.mainGroupNodeList.equals(mainGroupNodeList)))
      {
        Debug.print(1, "The nodes and edges are equal to the current map. No need to draw.");      
        return;
      }
      redrawGraph((GtAttr)nodeList.get(0), (GtAttr)edgeList.get(0), mainGroupNodeList);
    }
  }

  /**
   * Create the main folder nodes map
   * @param mainGroupNodeList
   */
  private void createMainGroupMap(GtAttrList mainGroupNodeList)
  {
    this.mainGroupNodeList = mainGroupNodeList;
    gnodeMainGroupMap = new HashMap<String, GNode>();
    // gnodeMainGroupMap is replaced on every call and stays empty when no list is given. Only
    // before the first call can it be null.
    if(mainGroupNodeList != null)
    {
      GtValueList valueList = mainGroupNodeList.getValueListForAttr("main_group_node_list");
      
      if(valueList == null)
        return;
        
      for(int i=0; i<valueList.size(); i++)
      {
        
        GtValue value = (GtValue)valueList.get(i);
  
        GtAttrList al = value.getAttrListValue();
        
        String nodeId = al.getSingleValueForAttr("node_id").getStringValue();        
        
        // A main group id unknown to gnodeMap is added to it, so drawMainGroupMap can later look
        // every main group up by the same id.
        GNode gnode = (GNode)gnodeMap.get(nodeId);
        if(gnode == null)
        {
          gnode = new GNode(value.getAttrListValue());
          gnodeMap.put(gnode.getNodeId(), gnode);
        }
        GtValue rendererValue = al.getSingleValueForAttr("node_renderer");
        if(rendererValue != null)
            gnode.setRendererName(rendererValue.getStringValue());

        gnode.setDrawn(true);
        gnode.setFolder(true);
        GtAttr moreInfoAttr = al.getAttr("more_info");
        GtValueList moreInfo = null;
        if(moreInfoAttr != null && moreInfoAttr.getValueList() != null)
          moreInfo = moreInfoAttr.getValueList();
        gnode.setMoreInfo(moreInfo);
        Y groupNode = hierarchy.L(graph);      
        gnode.setNode(groupNode);
        gnodeMainGroupMap.put(nodeId, gnode);
        nodeToGNodeMap.put(groupNode, gnode);
        
        GNodeRenderer renderer = gnode.getRenderer();
        if( renderer != null )
        {
          // The label only measures the display name; its width is passed to the renderer.
          fB label = new fB();
          Font fnt = getFont();
          label.setFont(fnt);
          label.setText(gnode.getDisplayName());
          renderer.renderNode(getFont(), (int)label.getWidth());
        }
      }
    }  
  }
  
  /**
   * Draw the graph for the first time (from scratch)
   */
  protected void drawGraphFromScratch()
  {
    drawAllVisibleNodes();
    drawAllVisibleEdges(edgeList, false);     
    collapseFolderNodes(true);
    collapseNodes(collpasedNodeList);
    
    // Draw Legend
    drawLegend();
    
    removeDuplicateEdgesFromFolder();
    
    doLayout(false);
    
    // isInitialized is set only after the first doLayout. That layout therefore sees no previous
    // viewpoint, and in fit-content mode it takes the initial fit path.
    isInitialized = true;
  }
  
  /**
   * Draw nodes and edges incrementally based on the new nodes and edges
   * @param nodeAttr new nodes
   * @param edgeAttr new edges
   */
  protected void drawGraphIncr(GtAttr nodeAttr, GtAttr edgeAttr)
  {
    this.nodeAttr = nodeAttr;
    this.edgeAttr = edgeAttr;

    List addedNodes = new ArrayList();
    boolean hasNodeChanged = drawNodesIncr(nodeAttr, addedNodes);
    // Nodes are processed before edges, because edges can only be drawn between drawn nodes.
    boolean hasEdgeChanged = drawEdgesIncr(edgeAttr);
    
    for(GNode gnode : (List<GNode>)addedNodes)
    {
      GNode parent = hm.getParent(gnode);
      // A parent is marked expanded only when the added node was actually drawn and the parent is
      // visible.
      if(gnode.isDrawn() && parent != null && !parent.isHidden())
        parent.setExpanded(true);
    }
    
    //check if graph has changed
    if(hasNodeChanged || hasEdgeChanged)
    {
      finder.rebuildIndex();
      calcLayout();
    }
  }
  
  /**
   * Draw nodes incrementally
   * @param nodeIncrAttr nodes to be drawn
   * @return true if nodes are inserted into or removed from the graph
   */
  protected boolean drawNodesIncr(GtAttr nodeIncrAttr, List<GNode> addedNodes)
  {
    boolean hasChanged = false;
    HashSet allIncrNodes = new HashSet();
    HashSet addIncrNodes = new HashSet();
    HashSet remIncrNodes = new HashSet();
    HashSet modIncrNodeTypes = new HashSet();
    
    //find nodes modified
    GtValueList vl = nodeIncrAttr.getValueList();
    for(GtValue val : vl)
    {
      GNode gnode = buildGNode(val);
      allIncrNodes.add(gnode);
      GNode ognode = (GNode)gnodeMap.get(gnode.getNodeId()); 
      if(ognode == null)
      {
        addIncrNodes.add(gnode);
      }
      else
      {
        if(gnode.getNode() != null)
        {
          // Only nodes that already exist and are drawn are checked for re-rendering; their
          // renderer must not be null.
          if(gnode.getRenderer().needsRender())
          {
            modIncrNodeTypes.add(gnode.getObjectType());
          }
        }
      }
    }
    
    //find nodes removed
    Set keys = gnodeMap.keySet();
    for(String key : (Set<String>)keys)
    {
      GNode gnode = (GNode)gnodeMap.get(key);
      // allIncrNodes holds the very instances from gnodeMap, because buildGNode reuses them. So
      // any gnode not named in the incoming list ends up here and is removed.
      if(!allIncrNodes.contains(gnode))
        remIncrNodes.add(gnode);      
    }    
    
    for(GNode gnode : (HashSet<GNode>)addIncrNodes)
    {
      hasChanged = true;
      drawNode(gnode, true);
      gnodeMap.put(gnode.getNodeId(), gnode);
      Set gnodes = gnodeMapByType.get(gnode.getObjectType());
      if(gnodes == null)
      {
        gnodes = new HashSet<GNode>();
        gnodeMapByType.put(gnode.getObjectType(), gnodes);
      }
      gnodes.add(gnode);
    }
    addedNodes.addAll(addIncrNodes);
    
    for(GNode gnode : (HashSet<GNode>)remIncrNodes)
    {
      hasChanged = true;
      removeNode(gnode);
    } 
    
    //re-render text node if needed
    Set changedNodeTypes = calculateMaxTextWidthPerNodeType();
    changedNodeTypes.addAll(modIncrNodeTypes);
    // Types whose column width changed, together with modified types, are re-rendered. Types with
    // no gnodes are skipped.
    for(String nodeType : (Set<String>)changedNodeTypes)
    {
      Set <GNode> set = (Set<GNode>)gnodeMapByType.get(nodeType);
      if(set == null)
        continue;
      for(GNode gnode : set)
        renderNode(gnode);
    }
    
    return hasChanged; 
  }
  
  /**
   * Draw edges incrementally
   * @param edgeIncrAttr edges to be drawn
   * @return true if edges are inserted into or removed from the graph
   */
  protected boolean drawEdgesIncr(GtAttr edgeIncrAttr)
  {
    boolean hasChanged = false;
    ArrayList allIncrEdges = new ArrayList();
    ArrayList addIncrEdges = new ArrayList();
    ArrayList remIncrEdges = new ArrayList();
    
    GtValueList vl = edgeIncrAttr.getValueList();        
    for(GtValue val : vl)
    {
      GEdge gedge = buildGEdge(val);
      allIncrEdges.add(gedge);
      if(!edgeList.contains(gedge))
      {
        edgeList.add(gedge);
        addIncrEdges.add(gedge);
      }
    }
    
    //find edges removed
    for(GEdge gedge : edgeList)
    {
      // Removed edges are only collected in this loop and dropped in a later one, because
      // removeEdge(GEdge) deletes from edgeList, which is being iterated here.
      if(!allIncrEdges.contains(gedge))
        remIncrEdges.add(gedge);
    }
    
    if(addIncrEdges.size() > 0)
    {
      drawAllVisibleEdges(addIncrEdges, true); 
      hasChanged = true;
    }

    for(GEdge gedge : (ArrayList<GEdge>)remIncrEdges)
    {
      removeEdge(gedge);
      hasChanged = true;
    }
    
    return hasChanged; 
  }
  
  /**
   * Collapses all folder nodes except for the ones belonging to
   * the given type
   * @param type nodes of this type won't be collapsed
   */
  protected void collapseFolderNodes(String type)
  {
    // Folders of other types are closed. Folders of this type are only marked expanded and
    // re-rendered, not opened.
    Iterator it = gnodeGroupMap.keySet().iterator();
    while(it.hasNext())
    {
      GNode gnode = (GNode)it.next();
      if(!gnode.getNodeObjectType().equals(type))
        closeFolder(gnode, true);
      else
      {
        gnode.setExpanded(true);
        GNodeRenderer r =  gnode.getRenderer();
        if( r != null ) {
          r.renderNode(getFont(), getNodesTextWidth(gnode));
        }
      }
    }
    removeDuplicateEdgesFromFolder();
  }
  
  /**
   * Collapses all the nodes
   * @param fromScratch if true, the graph is creating from scratch
   */
  protected void collapseFolderNodes(boolean fromScratch)
  {
    // Every folder with members is closed.
    Iterator it = gnodeGroupMap.keySet().iterator();
    while(it.hasNext())
    {
      GNode gnode = (GNode)it.next();
      closeFolder(gnode, fromScratch);
    }
  }
  
  /**
   * Recalculates the maximum text width of each column
   * @return node types in the columns whose maximum text width changed
   */
  protected Set<String> calculateMaxTextWidthPerNodeType()
  {
    HashSet changedNodeType = new HashSet();
    HashMap map = new HashMap();
    fB label = new fB();
    Font fnt = getFont();
    label.setFont(fnt);
    // Fonts larger than 12 pt add 5 px. For example, names 80 and 95 px wide at 14 pt give a
    // column width of 100.
    boolean increaseSize = fnt.getSize() > 12;
    for(String key : gnodeMap.keySet())
    {
      GNode gnode = (GNode)gnodeMap.get(key);
      String displayName = gnode.getRenderer().getDisplayName();
      label.setText(displayName);
      int width = (int)label.getWidth() + (increaseSize ? 5 : 0);
      Integer column = hm.getNodeLayer(gnode.getObjectType());
      Integer current = (Integer)map.get(column);
      if(current == null || current.intValue() < width)
      {
        current = new Integer(width);
        map.put(column, current);
      }
    }
    
    Set <Integer>keySet = map.keySet();
    for(Integer key : keySet)
    {
      Integer width = (Integer)map.get(key);
      Integer old = (Integer)columnMaxTextWidths.get(key);

      // Only new or changed column widths are stored and reported. Columns that no longer have
      // nodes keep their old width.
      if(old!=null && width.intValue() == old.intValue())
        continue;
      
      columnMaxTextWidths.put(key, width);
      changedNodeType.addAll(hm.getNodeTypesInLayer(key));
    }
    
    return changedNodeType;
  }
  
  /**
   * @return the maximum text width
   * @param gnode get the maximum text width based on the gnode node type
   */
  public int getNodesTextWidth(GNode gnode)
  {
    Integer column = hm.getNodeLayer(gnode.getObjectType());
    // A node whose type has no column uses its folder parent's column, and 50 px when neither has
    // a stored width.
    if(column == null && gnode.getFolderParent() != null)
      column = hm.getNodeLayer(gnode.getFolderParent().getObjectType());
    Integer width = (Integer)columnMaxTextWidths.get(column);
    if(width == null)
      return 50;
    else
      return width.intValue();
  }
  
  /**
   * Iterate through all the visible nodes from the gnode map and build 
   * yfiles node 
   */
  protected void drawAllVisibleNodes()
  {    
    // Widths are computed first, so drawNode renders each node with the current column width.
    calculateMaxTextWidthPerNodeType();
    for(String key : gnodeMap.keySet())
    {
      GNode gnode = (GNode)gnodeMap.get(key);
      
      if(!gnode.isHidden())
      {
        // Main folders are already drawn by createMainGroupMap or drawMainGroupMap. A gnode naming
        // a main group requires that group to exist in gnodeMainGroupMap.
        if(gnodeMainGroupMap.get(gnode.getNodeId()) == null) //if is main folder nodes, ignore
        {
          Y node = drawNode(gnode, false);
          //enforce hierarchy
          String mainGroup = gnode.getMainGroup();
          if(mainGroup != null)
          {
            GNode mainGroupGNode = gnodeMainGroupMap.get(mainGroup);
            hierarchy.A(node, mainGroupGNode.getNode());
          }
        }
      }
    }
    
    // Folder membership is assigned only after every visible node has been drawn.
    drawFolderNodes();  
  }
  
  /**
   * Draw all the folder nodes with the proper parent and child relationship 
   */
  protected void drawFolderNodes()
  {
    //add gnodes to folder
    Iterator it = gnodeGroupMap.keySet().iterator();
    while(it.hasNext())
    {
      GNode folderNode = (GNode)it.next();
      if(folderNode.isHidden())
        continue;
      Set children = (Set)gnodeGroupMap.get(folderNode);
      addToFolderNode(folderNode, children);
    }
  }
  
  /**
   * Add children to the folder node
   * @param parent parent of the folder node
   * @param children children of the folder node
   */
  protected void addToFolderNode(GNode parent, Set<GNode> children)
  {
    // Hidden or missing parents are ignored.
    if( parent == null || parent.isHidden() )
      return;

    Y folderNode = parent.getNode();
    for(GNode child :children)
    {
      // Hidden members are not nested, and visible members must already be drawn.
      if(child.isHidden())
        continue;

      hierarchy.A(child.getNode(), folderNode);
    }
  }
  
  /**
   * Creates the yfiles node for the gnode and sets up its properties
   * @param gnode gnode to draw
   * @return Y node after processing the gnode    
   */
  protected Y drawNode(GNode gnode, boolean incremetal)
  {
    // Already drawn gnodes return their existing node, so repeated calls are harmless.
    if(gnode.isDrawn())
      return gnode.getNode();
    
    Y node = null;
    
    node = gnode.getNode();
    if(node == null)
    {
      if(gnode.isFolder())
      {
        node = hierarchy.L(graph);
      }
      else
      {
        node = graph.v();
      }
      gnode.setNode(node);
    } 
    else
    {
      // A reused node with a null H() is passed to graph.A before it is used again.
      if(node.H() == null)
        graph.A(node);
      
      if(gnode.isFolder())
      {
        hierarchy.R(node);
        // A redrawn folder also draws its members recursively.
        Object[] children = gnodeGroupMap.get(gnode).toArray();
        for(int i=0; i<children.length; i++)
        {
          GNode child = (GNode)children[i];
          Y childNode = drawNode(child, true);
          child.setNode(childNode);
        }
      }
    }  
    
    gnode.setDrawn(true);
    nodeId.A(node, node.toString());
    gnodeId.A(node, gnode.getNodeId());
    nodeToGNodeMap.put(node, gnode);
    
    //set node type
    hm.setNodeToLayer(gnode.getObjectType(),node);
    
    // Incremental drawing requires hintMap and hintsFactory, which are set by the last doLayout or
    // calcLayout.
    if(incremetal)
      hintMap.A(node, hintsFactory.C(node));
    
    if(gnode.isFolder())
      gnode.setFolderEmpty(false);
    
    //set render
    GNodeRenderer renderer = gnode.getRenderer();
    if(renderer != null)
      renderer.renderNode(getFont(), getNodesTextWidth(gnode));
    
    return node;
  }
  
  /**
   * Assigns node to specific layers using the attribute
   * @param nodeTypes attribute list containing node to layer mapping
   */
  public void setNodeColumns(GtAttr nodeTypes)
  {
    hm.buildNodeLayer(nodeTypes);
  }
  
  /**
   * Assigns nodes to specific folders using the attribute
   * @param nodeTypes attribute list containing node to folder mapping
   */
  public void setFolderTypes(GtAttr nodeTypes)
  {
    hm.buildFolders(nodeTypes);
  }  
  
  /**
   * @param node the YFiles node
   * @return true if the node type is folder            
   */
  public boolean isFolderNode(Y node)
  {
    if(node == null)
      return false;
    
    yguard.B.I.BA nr = graph.f(node);    
    if(nr instanceof yguard.B.I.A.T || (Object)nr instanceof yguard.B.I.A.K)
        return true;
                
    return false;
  }

  public boolean isMainGroupNode(String nodeId)
  {
    // Before the first createMainGroupMap, gnodeMainGroupMap is null.
    if(gnodeMainGroupMap.get(nodeId) != null)
      return true;
    else
      return false;
  }

  /**
   * Build all the edges for the graph
   * 
   * @param gedgeList list of gedges to draw
   * @param incremental if true, only draws incrementally
   */
  protected void drawAllVisibleEdges(List<GEdge> gedgeList, boolean incremental)
  {    
    for(GEdge gedge : gedgeList)
    {
      if(gedge == null || gedge.isHidden())
        continue;
      // Each visible source is paired with each visible target. For example, A→B with B hidden and
      // edges B→C and B→D draws A→C and A→D.
      List sourceNodeList = getVisibleSourceNodeList(gedge);

      for(Y sourceNode : (List<Y>)sourceNodeList)
      {
        List targetNodeList = getVisibleTargetNodeList(gedge);
        for(Y targetNode : (List<Y>)targetNodeList)
        {
          createEdge(sourceNode, targetNode, gedge.getDisplayText(), gedge.getLineType(), gedge.getLineColor(), gedge.getLabelBGColor(), gedge.getImageName(), gedge.getArrow(), gedge.getMoreInfo(), incremental);
        }                
      }
    }
  }

  /**
   * Draw edge with all valid sources and target
   * @param gedge
   */
  protected void drawEdge(GEdge gedge, boolean incremental)
  {
    if(gedge == null || gedge.isHidden())
      return;
    List sourceNodeList = getVisibleSourceNodeList(gedge);

    for(Y sourceNode : (List<Y>)sourceNodeList)
    {
      List targetNodeList = getVisibleTargetNodeList(gedge);
      for(Y targetNode : (List<Y>)targetNodeList)
      {
        String displayText = gedge.getDisplayText();
        // Blank display text becomes null, so no label is created.
        createEdge(sourceNode, targetNode, (displayText == null ? null : (displayText != null && displayText.trim().equals("") ? null : displayText )), gedge.getLineType(), gedge.getLineColor(), gedge.getLabelBGColor(), gedge.getImageName(), gedge.getArrow(), gedge.getMoreInfo(), incremental);
      }                
    }
  }  
  
    /**
   * Iterate through the attribute list of physical nodes and create the
   * logical nodes. Also assigns node renderer for the nodes. 
   */
  protected void buildGNodeMap()
  {
    GtValueList vl = nodeAttr.getValueList();    
    // This counts raw entries, including entries whose id repeats. Repeated ids reuse one gnode,
    // and the set removes the duplicates.
    nodeCnt = vl.size();
    for(GtValue val : vl)
    {
      GNode gnode = buildGNode(val);
      gnodeMap.put(gnode.getNodeId(), gnode);
      Set set = gnodeMapByType.get(gnode.getObjectType());
      if(set == null)
      {
        set = new HashSet<GNode>();
        gnodeMapByType.put(gnode.getObjectType(), set);
      }
      set.add(gnode);
    }
  }
  
  /**
   * Build the folder map into parent and child relationship 
   */
  protected void buildFolderMap()
  {
    Iterator it = gnodeMap.values().iterator();
    while(it.hasNext())
    {
      GNode gnode = (GNode)it.next();
      // Only types that hm treats as folder children are grouped, and a child with no folder
      // parent reachable through its edges is left ungrouped.
      if(hm.isFolderChild(gnode.getNodeObjectType()))
      {
        GNode folder = getFolderParent(gnode);
        if(folder != null)
        {
          Set groups = (Set)gnodeGroupMap.get(folder);
          if(groups == null)
          {
            groups = new HashSet();
            gnodeGroupMap.put(folder, groups);
          }
          groups.add(gnode);
        }
      }
    }
  }
  
  /**
   * @return parent folder node if the gnode has one
   * @param gnode get the parent folder for the gnode
   */
  protected GNode getFolderParent(GNode gnode)
  {
    String parentType = null;
    try
    {
      // If hm throws for this type, the gnode's own parent type is used instead. In-edges are
      // searched before out-edges, and the first endpoint of the parent type wins.
      parentType = hm.getFolderParentType(gnode.getObjectType());
    }
    catch (Exception err)
    {
      parentType = gnode.getParentType();      
    }

    Iterator it = gnode.getInEdges().iterator();
    while(it.hasNext())
    {
      GEdge gedge = (GEdge)it.next();
      GNode source = gedge.getSource();
      if(source != null && source.getObjectType().equals(parentType))
        return source;
    }
    
    it = gnode.getOutEdges().iterator();
    while(it.hasNext())
    {
      GEdge gedge = (GEdge)it.next();
      GNode target = gedge.getTarget();
      if(target != null && target.getObjectType().equals(parentType))
        return target;
    }

    return null;
  }
  
  /**
   * Set the polyline realizer for the edges
   */
  protected void setEdgeRealizer(){
    q realizer = graph.ā();
    realizer.C(fA.J);
    realizer.I(Color.DARK_GRAY);
  }
  
  /**
   * Parse the edge attribute lists and create the GEdge map and edge list
   */
  protected void buildEdgeList()
  {
    GtValueList vl = edgeAttr.getValueList();        
    edgeCnt = vl.size();
    for(GtValue val : vl)
    {
      GEdge gedge = buildGEdge(val);
      if(gedge != null)
        edgeList.add(gedge);
    }
  }  
  
  /**
   * Build the logical node with all the attributes
   * @param val attribute list for the node
   * @return built gnode 
   */
  protected GNode buildGNode(GtValue val)
  {
    GtAttrList al = val.getAttrListValue();
    String nodeId = null;
    GtAttr attr = al.findAttr("node_id");
    if(attr != null && attr.getValueList().size() > 0)
      nodeId = attr.getValueList().getFirstValue().getStringValue();
    
    // An id that is already in gnodeMap yields the same GNode instance, with only its folder flag
    // and attribute list refreshed. Renderer, children and more_info are not rebuilt.
    // drawNodesIncr depends on this identity to tell kept nodes from removed ones.
    GNode gnode = gnodeMap.get(nodeId);
    if(gnode != null)
    {
      gnode.setFolder(hm.isFolderType(gnode.getObjectType()));
      gnode.setAttrList(al);
      return gnode;      
    }
    
    gnode = new GNode(al);
    
    // Only new gnodes can join the collapse list; reused ones were listed when they were first
    // built.
    if(!collpasedNodeList.contains(gnode) && gnode.isCollapseNode())
      collpasedNodeList.add(gnode);
    
    gnode.setFolder(hm.isFolderType(gnode.getObjectType()));    

    GtValue rendererValue = al.getSingleValueForAttr("node_renderer");
    if(rendererValue != null)
      gnode.setRendererName(rendererValue.getStringValue());
    else
      gnode.setRendererName(getNodeRenderer(gnode.getObjectType()));
    
    //build children
    GtValueList children = al.getValueListForAttr("children");
    boolean addChildren = false;
    if(children != null)
    {
      for(int i=0; i<children.size(); i++)
      {
        GtAttrList childAttrList = children.valueAt(i).getAttrListValue();
        String childType = childAttrList.getSingleValueForAttr("object_type").getStringValue();
        //these child types turn the node into a folder
        if(childType.equals("virtual-disk") ||
            childType.equals("vba") ||
            (gnode.getNodeObjectType().equals("policy") && childType.equals("group")) )
        {
          // When such a child is present, the parent must carry its own node_renderer value.
          gnode.setRendererName(al.getSingleValueForAttr("node_renderer").getStringValue());
          gnode.setFolder(true);
          gnode.setFolderEmpty(false);
          gnode.setExpanded(false);
          String nodeIdChild = null;
          GtAttr attrChild = childAttrList.getAttr("node_id");
          if(attrChild != null && attrChild.getValueList().size() > 0)
          {
            nodeIdChild = attrChild.getValueList().getFirstValue().getStringValue();
            //create gnode
            GNode gnodeChild = gnodeMap.get(nodeIdChild);
            if(gnodeChild == null)
            {
              gnodeChild = new GNode(childAttrList);
            }
            GtAttr childDisplayName = childAttrList.getAttr("display_name");
            String displayName = null;
            if(childDisplayName != null)
            {
              displayName = (childDisplayName.getValueList()).getFirstValue().getStringValue();
              gnodeChild.setDisplayName(displayName);
            }

            gnodeChild.setRendererName("COM.ralvarex.networker.config.MappingESXRenderer");
            gnodeChild.setNodeObjectType(childType);
            gnodeChild.setHidden(false);
            gnodeChild.setParentType(gnode.getObjectType());
            gnodeChild.setFolderParent(gnode);
            // The child takes the parent's object type, so hm layer lookups place it in the
            // parent's column. Its own type is kept through setNodeObjectType.
            gnodeChild.setObjectType(gnode.getObjectType());
            GtValueList moreInfo = null;
            GtAttr moreInfoAttr = childAttrList.getAttr("more_info");
            if(moreInfoAttr != null && moreInfoAttr.getValueList() != null)
              moreInfo = moreInfoAttr.getValueList();
            gnodeChild.setMoreInfo(moreInfo);
            // Child gnodes go into gnodeMap and gnodeGroupMap but not into gnodeMapByType, so
            // type-based expand, collapse and re-render skip them.
            gnodeMap.put(nodeIdChild, gnodeChild);
            Set groups = (Set)gnodeGroupMap.get(gnode);
            if(groups == null)
            {
              groups = new HashSet();
              gnodeGroupMap.put(gnode, groups);
            }
            groups.add(gnodeChild); 
            
          }
        }
        else if(!childType.equals("policy") && !childType.equals("group"))
        {
          // policy and group children neither form a folder nor set hasChildren.
          addChildren = true;
        }
      }      
    }
    if(children != null && addChildren)
      gnode.setHasChildren(true);
    
    //more info
    GtValueList moreInfo = null;
    GtAttr moreInfoAttr = al.getAttr("more_info");
    if(moreInfoAttr != null && moreInfoAttr.getValueList() != null)
      moreInfo = moreInfoAttr.getValueList();
    gnode.setMoreInfo(moreInfo);
    
    return gnode;
  }
  
  /**
   * Build the logical edge with all the attributes
   * @param val attribute list for the edge
   * @return built edge  
   */
  protected GEdge buildGEdge(GtValue val)
  {
    GtAttrList al = val.getAttrListValue();        
    // source_node and target_node are required. Optional attributes default to null, and the arrow
    // defaults to -1.
    String sourceName = al.findAttr("source_node").getValueList().getFirstValue().getStringValue();
    String targetName = al.findAttr("target_node").getValueList().getFirstValue().getStringValue();
    String edgeType = null;
    GtAttr edgeTypeAttr = al.findAttr("edge_line_type");
    if(edgeTypeAttr != null && edgeTypeAttr.getValueList() != null)
      edgeType = edgeTypeAttr.getValueList().getFirstValue().getStringValue();
    
    GtValueList moreInfo = null;
    GtAttr moreInfoAttr = al.findAttr("more_info");
    if(moreInfoAttr != null && moreInfoAttr.getValueList() != null)
      moreInfo = moreInfoAttr.getValueList();
    
    String displayText = null;
    GtAttr displayTextAttr = al.findAttr("display_text");
    if(displayTextAttr != null && displayTextAttr.getValueList() != null)
      displayText = displayTextAttr.getValueList().getFirstValue().getStringValue();
    
    String imageName = null;
    GtAttr imageNameAttr = al.findAttr("Image");
    if(imageNameAttr != null && imageNameAttr.getValueList() != null)
      imageName = imageNameAttr.getValueList().getFirstValue().getStringValue();

    int edgeArrow = -1;
    GtAttr arrowAttr = al.findAttr("arrow");
    if(arrowAttr != null && arrowAttr.getValueList() != null)
    {
      edgeArrow = arrowAttr.getValueList().getFirstValue().getIntValue();
    }

    String labelBGColor = null;
    GtAttr edgeLabelBGColorAttr = al.findAttr("background_color");
    if(edgeLabelBGColorAttr != null && edgeLabelBGColorAttr.getValueList() != null)
      labelBGColor = edgeLabelBGColorAttr.getValueList().getFirstValue().getStringValue();

    String edgeColor = null;
    GtAttr edgeColorAttr = al.findAttr("color");
    if(edgeColorAttr != null && edgeColorAttr.getValueList() != null)
      edgeColor = edgeColorAttr.getValueList().getFirstValue().getStringValue();
    
    GNode sourceNode = (GNode)gnodeMap.get(sourceName);
    GNode targetNode = (GNode)gnodeMap.get(targetName);
    // An edge with an unknown endpoint is logged and returns null, and nothing is registered for
    // it.
    if(sourceNode == null || targetNode == null)
    {
      Debug.println(0, "Edge not valid: source="+sourceName+" target:" + targetName);
      return null;
    }
    
    GEdge edge = GEdge.buildGEdge(sourceNode, targetNode);
    edge.setEdgeType(edgeType);
    edge.setArrow(edgeArrow);
    edge.setDisplayText(displayText);
    edge.setColor(edgeColor);
    edge.setLabelBGColor(labelBGColor);
    edge.setImageName(imageName);
    edge.setMoreInfo(moreInfo);
    
    // Edges between the types that hm.isFolderType accepts are kept but hidden.
    if(hm.isFolderType(sourceNode.getObjectType(), targetNode.getObjectType()))
    {
      edge.setHidden(true);
    }
    
    // A later edge with the same endpoints replaces this one in gedgeMap, while both stay in the
    // nodes' edge lists.
    String key = GEdge.getKey(sourceNode, targetNode);
    gedgeMap.put(key, edge);
    sourceNode.addOutEdge(edge);
    targetNode.addInEdge(edge);
    
    return edge;
  }
  
  /**
   * @return get the gedge for the source and target
   * @param sourceNode source
   * @param targetNode target
   */
  public GEdge getGEdge(Y sourceNode, Y targetNode)
  {
    GNode sourceGNode = getGNode(sourceNode);
    GNode targetGNode = getGNode(targetNode);
    
    String key = GEdge.getKey(sourceGNode, targetGNode);
    return gedgeMap.get(key);
  }
  
  /**
   * @return return the color of the line connecting the two nodes
   * @param sourceNode source node
   * @param targetNode target node
   */
  public Color getLineColor(Y sourceNode, Y targetNode)
  {
    // Black is used when no GEdge connects the nodes.
    Color color = Color.BLACK;
    GEdge gedge = getGEdge(sourceNode, targetNode);
    if(gedge != null)
    {
      color = gedge.getLineColor();
    }   
    return color;
  }

  /**
   * Set  the configuration for the layouter
   * @param nodeToNodeDistVal distance between two nodes
   * @param edgeToEdgeDistVal distance between two edges
   * @param minDistVal
   * @param minFirstSegDistVal
   * @param minLastSegLengthVal
   * @param minLengthVal
   * @param adjustNodeDistance
   * @param fitContentWidth
   */
  public void setLayoutConfiguration(GtValue nodeToNodeDistVal, 
      GtValue edgeToEdgeDistVal, 
      GtValue minDistVal, 
      GtValue minFirstSegDistVal, 
      GtValue minLastSegLengthVal, 
      GtValue minLengthVal, boolean adjustNodeDistance, boolean fitContentWidth)
  {
    // Absent values default to 12 for node and edge spacing and to 0 for the segment settings.
    // They take effect at the next setLayoutDistance, which runs at the start of every doLayout
    // and calcLayout.
    this.nodeToNodeDist = nodeToNodeDistVal == null ? 12 : nodeToNodeDistVal.getIntValue();
    this.edgeToEdgeDist = edgeToEdgeDistVal == null ? 12 : edgeToEdgeDistVal.getIntValue();
    this.minDist = minDistVal == null ? 0 : minDistVal.getIntValue();
    this.minFirstSegDist = minFirstSegDistVal == null ? 0 : minFirstSegDistVal.getIntValue();
    this.minLastSegLength = minLastSegLengthVal == null ? 0 : minLastSegLengthVal.getIntValue();
    this.minLength = minLengthVal == null ? 0 : minLengthVal.getIntValue();
    this.adjustNodeDistance = adjustNodeDistance;
    this.fitContentWidth = fitContentWidth;
  }
  
  /**
   * Change the background color for mapping graph
   * @param rgb color as rgb value
   */
  public void setBackground(GtValueList rgb)
  {
    // Only a list of exactly three values is used; any other size keeps the current color.
    // java.awt.Color throws IllegalArgumentException for components outside 0 to 255. The color
    // reaches the view only when init calls setBackground().
    if(rgb != null && rgb.size() == 3)
    {
      int red = rgb.valueAt(0).getIntValue();
      int green = rgb.valueAt(1).getIntValue();
      int blue = rgb.valueAt(2).getIntValue();
      bgColor = new Color(red, green, blue);
    }
  }
  
  /**
   * Toggle the display of the node
   * @param node node to toggle
   */
  public void toggleNode(Y node)
  {
    // Nodes without a gnode are ignored.
    GNode gnode = (GNode)nodeToGNodeMap.get(node);
    if(gnode == null)
      return;
    
    buildIncrementalLayout();
    
    if(gnode.isExpanded())
    {
      collapseNode(gnode);
    }
    else
    {
      expandNode(gnode);
    }
    
    calcLayout();
  }
  
  public GNode getGNode(String nodeId)
  {
    return (GNode)gnodeMap.get(nodeId);
  }
  public GNode createAddNewGNode(GtValue nodeValue)
  {
    // node_id is required. An existing gnode is not redrawn; its new children are still built and
    // nested.
    GNode gnode = getGNode(nodeValue.getAttrListValue().getSingleValueForAttr("node_id").getStringValue());
    boolean nodeInserted = false;
    if(gnode==null)
    {
      gnode = buildGNode(nodeValue);
      gnodeMap.put(gnode.getNodeId(), gnode);
      insertNode(gnode, true);
      nodeInserted = true;
    }
    //build children
    GtAttrList al = nodeValue.getAttrListValue();
    GtValueList children = al.getValueListForAttr("children");
    if(children != null)
    {
      for(int i=0; i<children.size(); i++)
      {
        GtAttrList childAttrList = children.valueAt(i).getAttrListValue();
        GtAttr attrChild = childAttrList.getAttr("node_id");
        String nodeIdChild = GtAttr.firstStringValue(attrChild);
        GNode childNode = (GNode)gnodeMap.get(nodeIdChild);
        if(childNode == null)
        {
          childNode = buildNewGroupChildNode(childAttrList, gnode);
          insertNode(childNode, true);
          hierarchy.A(childNode.getNode(), gnode.getNode());
          nodeInserted = true;
        } 
        else if(nodeInserted)
        {
          drawNode(childNode, true);
          hierarchy.A(childNode.getNode(), gnode.getNode());
        }
      }
    }    
    // Column widths, the parent render and the layout are updated only when something was
    // inserted.
    if(nodeInserted)
    {
      calculateMaxTextWidthPerNodeType();
      GNodeRenderer r = gnode.getRenderer();
      if(r!=null)
        r.renderNode(getFont(), getNodesTextWidth(gnode));
      calcLayout();
    }
    return gnode;
  }
  
  private GNode buildNewGroupChildNode(GtAttrList childAttrList, GNode parent)
  {
    String nodeIdChild = null;
    GtAttr nodeIdAttrChild = childAttrList.getAttr("node_id");
    nodeIdChild = nodeIdAttrChild.getValueList().getFirstValue().getStringValue();    
    //create gnode
    GNode gnodeChild = new GNode(childAttrList);
    String childType = childAttrList.getSingleValueForAttr("object_type").getStringValue();
    //display name        
    GtAttr childDisplayName = childAttrList.getAttr("display_name");
    String displayName = null;
    if(childDisplayName != null)
    {
      displayName = (childDisplayName.getValueList()).getFirstValue().getStringValue();
      gnodeChild.setDisplayName(displayName);
    }
    //node renderer
    gnodeChild.setRendererName("COM.ralvarex.networker.config.MappingESXRenderer");
    //node object type
    gnodeChild.setNodeObjectType(childType);
    gnodeChild.setHidden(false);
    //parent
    gnodeChild.setParentType(parent.getObjectType());
    gnodeChild.setFolderParent(parent);
    gnodeChild.setObjectType(parent.getObjectType());
    //more info
    GtValueList moreInfo = null;
    GtAttr moreInfoAttr = childAttrList.getAttr("more_info");
    if(moreInfoAttr != null && moreInfoAttr.getValueList() != null)
      moreInfo = moreInfoAttr.getValueList();
    gnodeChild.setMoreInfo(moreInfo);
    gnodeMap.put(nodeIdChild, gnodeChild);
    Set groups = (Set)gnodeGroupMap.get(parent);
    if(groups == null)
    {
      groups = new HashSet();
      gnodeGroupMap.put(parent, groups);
    }
    groups.add(gnodeChild);    
    return gnodeChild;
  }

  /**
   * @return return the GNode for the given YFiles node 
   * @param node YFiles node to get GNode for
   */
  public GNode getGNode(Y node)
  {
    return (GNode)nodeToGNodeMap.get(node);
  }
  
  /**
   * @return return all the GNodes for the given node type
   * @param nodeType type of nodes to get GNode for
   */
  public Set<GNode> getGNodesByType(String nodeType)
  {
    return (Set<GNode>)gnodeMapByType.get(nodeType);
  }
  
  /**
   * Remove the gnode from the graph
   * @param gnode gnode to remove
   */
  protected void removeNode(GNode gnode)
  {        
    // hideNode must run before nodeToGNodeMap loses the node, because removeNode(Y) looks the
    // gnode up through that map. The gnode's own in and out edge lists are left as they are; only
    // the neighbours' lists are pruned.
    hideNode(gnode, false);
    gnodeMap.remove(gnode.getNodeId());
    nodeToGNodeMap.remove(gnode.getNode());
    //remove from nodemapbytype
    Set set = gnodeMapByType.keySet();
    for(String key : (Set<String>)set)
    {
      Set gnodes = (Set<GNode>)gnodeMapByType.get(key);
      gnodes.remove(gnode);
    }
    
    List inEdges = gnode.getInEdges();
    for(GEdge gedge :(List<GEdge>)inEdges)
    {
      GNode source = gedge.getSource();
      if(source != null)
        source.getOutEdges().remove(gedge);
    }
    inEdges = gnode.getOutEdges();
    for(GEdge gedge : (List<GEdge>) inEdges)
    {
      GNode target = gedge.getTarget();
      if(target != null)
        target.getInEdges().remove(gedge);
    }
  }
  

  /**
   * Hides the yfiles node from the mapgraph
   * @param gnode gnode to hide
   * @param connectEdges new edges are created for the predecessors and successors if true
   */
  protected void hideNode(GNode gnode, boolean connectEdges)
  {
    Y node = gnode.getNode();
    if(node == null || !gnode.isDrawn())
      return;
    
    // Neighbours are collected before the node and its edges are removed.
    ArrayList sourceNodeList = new ArrayList();
    yguard.B.A.Z ec = node.M();
    while(ec.C())
    {
      H edge = ec.K();
      // Sources come from M() edges and targets from G() edges.
      sourceNodeList.add(edge.X());
      ec.B();
    }
    
    ArrayList targetNodeList = new ArrayList();
    ec = node.G();
    while(ec.C())
    {
      H edge = ec.K();
      targetNodeList.add(edge.V());
      ec.B();
    }
    
    removeEdges(node);
    removeNode(node);
    
    // Each predecessor is bridged to each successor, e.g. 2 predecessors and 3 successors give up
    // to 6 edges. createEdge skips self loops and edges that already exist.
    if(connectEdges)
    {
      for(Y sourceNode : (ArrayList<Y>)sourceNodeList)
      {
        for(Y targetNode : (ArrayList<Y>)targetNodeList)
        {
          createEdge(sourceNode, targetNode, true);
        }                
      }        
    }
  }
  
  /**
   * Recursively hide predecessors and successors of gnodes
   * @param gnodes gnodes to be hidden 
   */
  protected void hideNodes(List<GNode> gnodes) 
  {
    for(GNode gnode : gnodes)
    {
      if(hm.hasChildren(gnode))
      {
        List children = hm.getChildren(gnode);
        hideNodes(children);
      }
      else if(gnode.isFolder() && !gnode.isFolderEmpty() && !gnode.isHidden())
      {
        // Before an open folder is hidden, its members are marked undrawn, the folder is closed
        // and its hidden-edge list is cleared.
        Object[] folderChildren = gnodeGroupMap.get(gnode).toArray();
        for(int i=0; i<folderChildren.length; i++)
        {
          GNode folderChild = (GNode)folderChildren[i];
          folderChild.setDrawn(false);
        }
        closeFolder(gnode, true);
        List hideEdgeList = (List)hideEdgeMap.get(gnode.getNode());
        if(hideEdgeList != null)
          hideEdgeList.clear();
      }
      hideNode(gnode, true);
    }    
  }

  protected void removeNode(Y node)
  {
    GNode gnode = getGNode(node);
    // The gnode must exist. It is marked hidden even when its node is no longer in the graph.
    if(gnode.isDrawn() && graph.J(node))
      graph.B(node);
    gnode.setExpanded(false);
    gnode.setDrawn(false);
    gnode.setHidden(true);
  }
  
  /**
   * @return <code>true</code> if the node is expanded by the user <code>false</code> otherwise
   * @param node get the expanded state for this node
   */
  public boolean isNodeExpanded(Y node)
  {
    GNode gnode = getGNode(node);
    if(gnode != null && gnode.isExpanded())
      return true;
    else
      return false;
  }
  
  /**
   * Hides the node's predecessors and successors. If the node is a folder, the folder
   * is collapsed
   * @param gnode node to collapse
   */
  protected void collapseNode(GNode gnode)
  {
    // Folders are closed. Other nodes hide their hm children recursively.
    gnode.setExpanded(false);

    if(gnode.isFolder())
    {
      closeFolder(gnode, true);
    }
    else if(hm.hasChildren(gnode))
    {
      List children = hm.getChildren(gnode);
      hideNodes(children);    
    }
    
    GNodeRenderer r =  gnode.getRenderer();
    if( r != null ) {
      r.renderNode(getFont(), getNodesTextWidth(gnode));
    }
    
    // Closing a folder can leave several edges from one source ending at it; all but the first are
    // hidden.
    if(gnode.isFolder())
      removeDuplicateEdgesFromFolder(gnode);
  }
  
  /**
   * Hide all the edges of the node
   * @param node remove all edges of this node 
   */
  protected void removeEdges(Y node)
  {
    yguard.B.A.Z ec = node.I();
    while(ec.C())
    {
      H edge = ec.K();
      removeEdge(edge);
      ec.B();
    }
  }
  
  /**
   * Return the key to the edge map
   * @param edge edge to get the key for
   * @return key to edge map
   */
  protected String getEdgeKey(H edge)
  {
    if(edge == null)
      return null;
    
    Y sourceNode = edge.X();
    Y targetNode = edge.V(); 
    
    return GEdge.getKey(getGNode(sourceNode), getGNode(targetNode));
  }
  
  /**
   * Hides the edge connecting the source and target string values 
   * @param source source string
   * @param target target string
   */
  public void removeEdge(String source, String target)
  {
    GNode sourceNode = gnodeMap.get(source);
    GNode targetNode = gnodeMap.get(target);
    String key = GEdge.getKey(sourceNode, targetNode);
    GEdge gedge = gedgeMap.get(key);
    // Both ids must exist in gnodeMap.
    sourceNode.getOutEdges().remove(gedge);
    targetNode.getInEdges().remove(gedge);
    removeEdge(gedge);
  }
  
  /**
   * Remove the gedge from the graph
   * @param gedge gedge to remove
   */
  protected void removeEdge(GEdge gedge)
  {
    // Also drops the gedge from edgeList, so callers iterating edgeList must work on a copy.
    String key = gedge.getKey();
    H edge = edgeMap.get(key);
    
    if(key!= null)
    {      
      edgeMap.get(key);
      edgeMap.remove(key);
      gedgeMap.remove(key);
    }

    if(edge != null)
      graph.H(edge);
    edgeList.remove(gedge);
  }
  
  /**
   * Hides the edge 
   * @param edge edge to hide
   */
  protected void removeEdge(H edge)
  {
    if(edge == null)
      return;
    
    String key = getEdgeKey(edge);

    if(key!= null)
      edgeMap.remove(key);
    
    graph.H(edge);
  }
  
  /**
   * Create the edge from the folder to the destination node
   * @param folder to connect the edge to
   * @param source to connect the edge from
   * @param target to connect the edge to
   * @param lineType type of edge
   */
  public void createEdgeFromFolder(String folder, String source, String target,
      String lineType) 
  {
    // The folder is opened so the edge can reach a member node, and it is closed again afterwards.
    // The folder, source and target ids must all exist in gnodeMap.
    GNode folderNode = (GNode) gnodeMap.get(folder);
    if (folderNode.isFolder())
      expandNode(folderNode);
    GNode sourceNode = (GNode) gnodeMap.get(source);
    GNode targetNode = (GNode) gnodeMap.get(target);
    String key = GEdge.getKey(sourceNode, targetNode);
    GEdge gEdge = GEdge.buildGEdge(sourceNode, targetNode);
    sourceNode.addOutEdge(gEdge);
    targetNode.addInEdge(gEdge);
    gedgeMap.put(key, gEdge);
    edgeList.add(gEdge);
    gEdge.setEdgeType(lineType);
    gEdge.setHidden(false);
    drawEdge(gEdge, true);
    if (folderNode.isFolder())
      collapseNode(folderNode);
    
    calcLayout();
  }
  
  /**
   * Create the new Edge connecting the sourceNode and targetNode.
   * * It will first check if the edge already exist in the graph. If not 
   * then it will create a new Edge and return it. 
   * @param sourceNode 
   * @param targetNode
   * @param incremental 
   * @return H newly created edge
   */
  protected H createEdge(Y sourceNode, Y targetNode, boolean incremental)
  {
    String key = getEdgeKey(sourceNode, targetNode);
    
    GEdge gedge = gedgeMap.get(key);
    
    // When no GEdge is known for the endpoints, black lines, a white label background and no text
    // are used.
    fA lineType = fA.J;
    Color lineColor = Color.BLACK;
    Color labelBGColor = Color.WHITE;
    yguard.B.I.E arrow = yguard.B.I.E.X;
    String displayText = "";
    String img = null;
    GtValueList moreInfo = null;
    
    if(gedge!=null)
    {
      lineType = gedge.getLineType();
      lineColor = gedge.getLineColor();
      labelBGColor = gedge.getLabelBGColor();
      arrow = gedge.getArrow();
      displayText = gedge.getDisplayText();
      img = gedge.getImageName();
      moreInfo = gedge.getMoreInfo();
    }
    
    return createEdge(sourceNode, targetNode, displayText, lineType, lineColor,  labelBGColor, img, arrow, moreInfo, incremental);
  }

  /**
   * Create the new Edge connecting the sourceNode and targetNode.
   * It will first check if the edge already exist in the graph. If not
   * then it will create a new Edge and return it.
   * @param sourceNode the source node of this edge
   * @param targetNode the target node of this edge
   * @param displayText the display text of this edge
   * @param lineType the line type of this edge
   * @param lineColor the line color of this edge
   * @param labelBGColor the edge label's background color
   * @param img image name for the label
   * @param arrow the arrow position of this edge
   * @param incremental true if edge is created with layout hints
   * @return created edge
   */
  protected H createEdge(Y sourceNode, Y targetNode, String displayText, fA lineType, Color lineColor, Color labelBGColor, String img, yguard.B.I.E arrow, GtValueList moreInfo, boolean incremental)
  {
    // Self loops are never drawn. At most one drawn edge exists per source-target key, and
    // endpoints without a gnode give a null key and no edge.
    if(sourceNode.equals(targetNode))
      return null;
    String key = getEdgeKey(sourceNode, targetNode);    
    if(key != null && edgeMap.get(key) == null)
    {
      H edge = graph.A(sourceNode, targetNode);      
      graph.X(edge).C(lineType);
      graph.X(edge).I(lineColor);
      if( arrow != null )
        graph.X(edge).B(arrow);
      
      if(displayText != null && !displayText.equals(""))
      {
        GEdgeLabel el = new GEdgeLabel(displayText, moreInfo);
        
        GA.setHTMLRenderingEnabled(true);
        el.setLineColor(lineColor);
        el.setBackgroundColor(labelBGColor);
        el.setModel((byte)1);
        el.setRotationAngle(0.0);
        el.setDistance(0.0);
        if(img!=null)
        {
          B icon = null;
          
          try
          {
            icon = new GNodeRenderer.MySVGIcon(getImagePath(img));
          }
          catch(Exception e)
          {
            // Any failure to load the named icon falls back to the "no_icon" image.
            icon = new GNodeRenderer.MySVGIcon(getImagePath("no_icon"));
          }
          el.setIcon( icon );
        }
        el.setVerticalTextPosition((byte)4);
        el.setFont(getFont());        
        el.setHorizontalTextPosition((byte)16);
        graph.X(edge).B(el);        
      }
      edgeMap.put(key, edge);
      
      if(incremental)
        hintMap.A(edge, hintsFactory.C(edge));
      
      return edge;
    }
    
    return null;
  }
  
  protected URL getImagePath(String img)
  {
    // For example, "disk" resolves to "/images/disk.svg" on the classpath; Class.getResource
    // returns null when the resource is absent.
    java.net.URL url = getClass().getResource("/images/"+img + ".svg");
    return url;
  }
  
  /**
   * Sets the overview filter list used when the node state is reset
   * @param overviewFilterList the new overview filter list 
   */
  public void setOverviewFilterList(GtAttrList overviewFilterList)
  {
    // The overview filter is stored without a redraw and is applied at the next resetNodeState.
    // setFilterList, by contrast, redraws immediately.
    this.overviewFilterList = overviewFilterList;
  }
  
  public GtAttrList getOverviewFilterList()
  {
    return overviewFilterList;
  }
  
  /**
   * Applies the new filter list and redraws the graph with the default
   * reset option
   * @param filterList the new filter list 
   */
  public void setFilterList(GtAttrList filterList)
  {
    this.filterList = filterList;
    redrawGraph(RESET_TO_DEFAULT);
  }
  
  /**
   * @return return the gedge key for this source and target 
   * @param sourceNode source node
   * @param targetNode target node
   */
  protected String getEdgeKey(Y sourceNode, Y targetNode)
  {
    GNode source = getGNode(sourceNode);
    GNode target = getGNode(targetNode);
    // Null if either node has no gnode.
    if(source == null || target == null)
      return null;
    
    return GEdge.getKey(source, target);
  }
  
  /**
   * @return true if an edge is connecting the source and target
   * @param sourceNode source node
   * @param targetNode target node
   */
  protected boolean isEdgeVisible(Y sourceNode, Y targetNode)
  {
    GNode source = getGNode(sourceNode);
    GNode target = getGNode(targetNode);
    String key = GEdge.getKey(source, target);
    if(edgeMap.get(key) != null)
      return true;
    else
      return false;    
  }
  
  /**
   * Display the viewable descendants of the node and also
   * connects the edges 
   * @param gnode the node to expand
   */
  protected void expandNode(GNode gnode)
  {    
    Y node = gnode.getNode();
    gnode.setExpanded(true);
    if(gnode.isFolder())
    {
      openFolder(gnode);
    }
    //check if the node has decendants
    else if(hm.hasChildren(gnode))
    {
      List targetNodes = new ArrayList();
      // The node's outgoing drawn edges are removed, and their targets are remembered for
      // reconnecting the descendants.
      yguard.B.A.Z ec = node.G();
      while(ec.C())
      {
        H edge = ec.K();
        //first, add all target Nodes.           
        targetNodes.add(edge.V());
        removeEdge(edge);
        ec.B();
      }
        
      List children = hm.getViewableDecendants(gnode);
      Iterator it = children.iterator();
      while(it.hasNext())
      {
        GNode child = (GNode)it.next();
        Y v = drawNode(child, true);
        graph.B(v, graph.P(node));
          
        child.setHidden(false);
        //create parent - child edge
        createEdge(node, v, true);
          
        //reconnect the child to the former targets of the node
        Iterator it1 = targetNodes.iterator();
          
        while(it1.hasNext())
        {
          Y targetNode = (Y)it1.next();
          // A child is linked to a former target only where its GEdges connect them.
          if(isConnected(v, targetNode))
            createEdge(v, targetNode, true);
        }
          
        //find edges where target is child and create them. If their source is
        //in a collapsed folder, hide the edge 
        List list = child.getInEdges();
        for(int i=0; i<list.size(); i++)
        {
          GEdge edge = (GEdge)list.get(i);
          GNode sourceNode = edge.getSource();
          GNode targetNode = edge.getTarget();
          if(targetNode.getNodeId().equals(child.getNodeId()) && !sourceNode.getNodeId().equals(gnode.getNodeId())) 
          {
            H childEdge = (H)edgeMap.get(edge.getKey());
            if(sourceNode.getFolderParent() != null && !sourceNode.getFolderParent().isExpanded())
            {
              graph.A(childEdge, yguard.B.J.M.B);
              graph.A(childEdge);                
            }
            else
            {
              createEdge(sourceNode.getNode(), targetNode.getNode(), true);              
            }            
          }
        }
          
        // A nested folder is filled and its members' in-edges are drawn, after which it is closed
        // again without the from-scratch handling, so its duplicate edges are hidden.
        if(child.isFolder())
        {          
          Set folderChildren = (Set)gnodeGroupMap.get(child);
          addToFolderNode(child, (Set)gnodeGroupMap.get(child));          
          
          //create all the edges including the children within the folder
          for(GNode childFolderNode : (Set<GNode>)folderChildren)
          {
            List folderChildrenEdges = childFolderNode.getInEdges();
            for(int i=0; i<folderChildrenEdges.size(); i++)
            {
              GEdge folderChildGEdge = (GEdge)folderChildrenEdges.get(i);
              createEdge(folderChildGEdge.getSource().getNode(), folderChildGEdge.getTarget().getNode(), true);
              H folderChildEdge = (H)edgeMap.get(folderChildGEdge.getKey());
              graph.A(folderChildEdge);
            }
          }
          child.setExpanded(true);
          GNodeRenderer r = child.getRenderer();
          if( r != null ) {
            r.renderNode(getFont(), getNodesTextWidth(child));
          }

          //remove the hidden edges
          List hideEdgeList = (List)hideEdgeMap.get(child.getNode());
          // An entry must exist for this folder node, because closeFolder or
          // removeDuplicateEdgesFromFolder creates one.
          hideEdgeList.clear();
          closeFolder(child, false);
          if( r != null ) {
            r.renderNode(getFont(), getNodesTextWidth(child));
          }
        }
      }
    }          
    
    GNodeRenderer r = gnode.getRenderer();
    if( r != null ) {
      r.renderNode(getFont(), getNodesTextWidth(gnode));
    }
  }
  
  /**
   * @return true if there is an edge between sourceNode and targetNode
   * @param sourceNode source node
   * @param targetNode target node
   */
  protected boolean isConnected(Y sourceNode, Y targetNode)
  {
    GNode source = getGNode(sourceNode);
    GNode target = getGNode(targetNode);
    if(source == null || target == null)
      return false;
    
    return source.isTargetConnected(target);
  }
  
  /**
   * @return tooltip renderer for the node
   * @param node Y-node to get the tooltip
   */
  public GNodeRenderer getToolTipRenderer(Y node)
  {
    GNode gnode = getGNode(node);
    if(gnode != null)
      return gnode.getRenderer();
    else
      return null;
  }
  
  /**
   * @return the name of the gnode for the node
   * @param node Y-node to get the name for
   */
  protected String getNodeName(Y node)
  {
    GNode gnode = getGNode(node);
    if(gnode != null)
      return gnode.getName();
    else
      return null;
  }
  
  /**
   * @return list of GNodes that are currently selected
   */
  public List<GNode> getSelectedGNodes()
  {
    List selectedNodes = new ArrayList();
    Y[] nodes = graph.Ì();            
    for(Y node : nodes)
    {                
      GNode gnode = getGNode(node);      
      if(gnode != null )
      {
        if( graph.g(node))
          selectedNodes.add(gnode);
      }        
    }        
    return selectedNodes;    
  }
  
  
  /**
   * Set isEdgeNoBend. If true, edges will not have bends
   * @param isEdgeNoBend if true, edges will not have bends
   */
  public void setEdgeNoBend(boolean isEdgeNoBend)
  {
    this.isEdgeNoBend = isEdgeNoBend;
  }
  
  public void expandByNodeType(String nodeType)
  {
    Set gnodes = (Set<GNode>)gnodeMapByType.get(nodeType);
    if(gnodes == null)
      return;
    for(GNode gnode : (Set<GNode>)gnodes)
    {
      if(!gnode.isHidden())
      {
        if(gnode.isFolder())
        {
          openFolder(gnode);
        }
        else
        {
          expandNode(gnode);
        }
      }
    }
    calcLayout();
  }
  
  /**
   * Hide all the child of the nodes with a specific node type
   * @param nodeType type of nodes to collapsed
   */
  public void collapseByNodeType(String nodeType)
  {
    Set gnodes = (Set<GNode>)gnodeMapByType.get(nodeType);
    if(gnodes == null)
      return;
    for(GNode gnode : (Set<GNode>)gnodes)
    {
      if(!gnode.isHidden())
      {
        if(gnode.isFolder())
        {
          closeFolder(gnode, false);
        }
        else
        {
          collapseNode(gnode);
        }
      }
      // Hidden nodes of the type are re-rendered too, though they are not collapsed.
      GNodeRenderer r = gnode.getRenderer();
      if( r != null ) {
        r.renderNode(getFont(), getNodesTextWidth(gnode));
      }
    }
    calcLayout();
  }
  
  /**
   * Do not display any nodes not belonging to the given type. Any existing 
   * edges connecting to the node to the hidden nodes will be removed.  
   * @param nodeTypes node types that will be visible
   */
  public void displayNodesByTypes(Set<String> nodeTypes)
  {
    dm.setViewableNodeTypes(nodeTypes);
    redrawGraph(RESET_TO_DEFAULT);
  }
  

  /**
   * Display the node in the graph. If an incremental layout is needed, the 
   * the node is added using layout hints in the layouter's map and
   * folder structure is handled accordingly
   * @param gnode node to insert into the graph
   * @param incremental if true, incremental layout is needed otherwise 
   * the graph needs to be redrawn
   */
  protected void insertNode(GNode gnode, boolean incremental)
  {  
    Y node = drawNode(gnode, incremental);
    gnode.setNode(node);
    // A new node is placed relative to its nearest viewable ancestor, if that ancestor is drawn.
    List ancestors = hm.getViewableAncestors(gnode);
    if(ancestors != null && ancestors.size() > 0)
    {
      GNode parent = (GNode)ancestors.get(0);
      if(parent.getNode() != null)
        graph.B(node, graph.P(parent.getNode()));
    }

    List inEdges = gnode.getInEdges();
    List outEdges = gnode.getOutEdges();

    List sourceNodes = getVisibleSourceNodeList(inEdges);
    List targetNodes = getVisibleTargetNodeList(outEdges);

    for(Y sourceNode : (List<Y>)sourceNodes)
    {
      yguard.B.A.Z ec = sourceNode.G();
      while(ec.C())
      {
        H edge = ec.K();
        Y target = edge.V();
        // Direct edges that now pass through this node are replaced by edges into and out of it.
        if(targetNodes.contains(target))
        {
          removeEdge(edge);
        }
        ec.B();
      }
    }
    for(Y sourceNode : (List<Y>)sourceNodes)
    {
      createEdge(sourceNode, node, true);
    }

    for(Y targetNode : (List<Y>)targetNodes)
    {
      createEdge(node, targetNode, true);
    }    
  }
  
  /**
   * Set the rendering model for the node and then paints the node
   * @param gnode the node to render
   */
  protected void renderNode(GNode gnode)
  {               
    if(!gnode.isFolder())
    {
      boolean expanded = isNodeExpanded(gnode);
      gnode.setExpanded(expanded);
    }
    
    gnode.getRenderer().renderNode(getFont(), getNodesTextWidth(gnode));
  }
  
  /**
   * @return true if the node is expanded. This is the case when all its 
   * children have been drawn.
   * @param gnode gnode to check the expanded state for
   */
  protected boolean isNodeExpanded(GNode gnode)
  {
    List list = hm.getViewableDecendants(gnode);
    // Every viewable descendant has to be drawn; a node without descendants counts as expanded.
    boolean expanded = true;
    Iterator it = list.iterator();
    while(it.hasNext())
    {
      GNode child = (GNode)it.next();
      if(!child.isDrawn())
        expanded = false;
    }    
    return expanded;
  }
  
  /**
   * Returns the visible source nodes of the edge, following hidden sources
   * back to their own visible sources.
   * @param gedge edge whose source nodes are to be found.
   * @return  nodeList - list of source nodes
   */
  protected List<Y> getVisibleSourceNodeList(GEdge gedge)
  {
    List nodeList = new ArrayList(); 
    List chNodeList = new ArrayList(); 
    if(gedge != null && gedge.getSource() != null)
    {      
      // A hidden source is replaced by the visible sources of its own in-edges, following the
      // chain as far as needed.
      if(!gedge.getSource().isHidden())
      {
        nodeList.add(gedge.getSource().getNode());
      }
      else
      {
        chNodeList = getVisibleSourceNodeList(gedge.getSource().getInEdges());
      }
    }  
      nodeList.addAll(chNodeList);
      return nodeList;    
  }
  
  /**
   * @param gedges List of  <code>GEdges</code> 
   * @return ArrayList of nodes.
   */
  protected List<Y> getVisibleSourceNodeList(List<GEdge> gedges)
  {  
    List nodeList = new ArrayList();
    for(GEdge gedge: gedges)
    { 
      nodeList.addAll(getVisibleSourceNodeList(gedge));
    }
    return nodeList;    
  }

  /**
   * Returns the visible target nodes of the edge, following hidden targets
   * on to their own visible targets.
   * @param gedge edge whose target nodes are to be found.
   * @return  nodeList - list of target nodes
   */
  protected List<Y> getVisibleTargetNodeList(GEdge gedge)
  {
    List nodeList = new ArrayList();
    List chNodeList = new ArrayList(); 
    if(gedge != null && gedge.getTarget() != null)
    {      
      // A hidden target is replaced by the visible targets of its own out-edges.
      if(!gedge.getTarget().isHidden())
      {
        nodeList.add(gedge.getTarget().getNode());
      }
      else
      {
        chNodeList = getVisibleTargetNodeList(gedge.getTarget().getOutEdges());
      }
    }  
      nodeList.addAll(chNodeList);
    return nodeList;      
}
  /**
   * @param gedges List of  <code>GEdges</code> 
   * @return ArrayList of nodes.
   */
  protected List<Y> getVisibleTargetNodeList(List<GEdge> gedges)
  {  
    List nodeList = new ArrayList();
    for(GEdge gedge: gedges)
    { 
      nodeList.addAll(getVisibleTargetNodeList(gedge));
    }
    return nodeList;    
  }

  /**
   * @return true if the node is a folder and is currently open
   * @param node node to check
   */
  protected boolean isFolderOpen(Y node)
  {
    if(node == null || node.H() == null)
      return false;
    
    return hierarchy.X(node);
  }
  
  /**
   * Open the folder and display all its children
   * @param gnode gnode to open
   */
  public void openFolder(GNode gnode)
  {
    if(gnode == null)
      return;
    
    if(!gnode.isFolder())
      return;

    
    Y folderNode = gnode.getNode();
    
    // Returns without change for undrawn or already open folders.
    if(folderNode == null || isFolderOpen(folderNode))
      return;

    SA graph = view.H();

    double w = graph.Q(folderNode);
    double h = graph.X(folderNode);
    
    // Edges hidden by the last closeFolder are restored before the folder opens.
    List hideEdgeList = (List)hideEdgeMap.get(folderNode);
    if(hideEdgeList != null)
    {
      Iterator it = hideEdgeList.iterator();
      while(it.hasNext())
      {
        H edge = (H)it.next();
        graph.A(edge);
      }
      hideEdgeList.clear();
    }
    
    graph.Ë();
    SA innerGraph = (SA)hierarchy.V(folderNode);
    yguard.B.J.M folderP = graph.R(folderNode);
    
    X innerNodes = new X(((SA) innerGraph).£());    

    addToFolderNode(gnode, gnodeGroupMap.get(gnode));
    
    hierarchy.K( folderNode );
    
    addToFolderNode(gnode, gnodeGroupMap.get(gnode));
    
    // The offset is the folder position minus the origin of its box, e.g. 100 - 40 = 60.
    Rectangle2D.Double gBox = graph.f( folderNode ).f();
    FA.B( 
        graph, 
        innerNodes.Ġ(),
        folderP.A - gBox.x, 
        folderP.D - gBox.y);
    graph.¢();
    
    // Edge ends at the folder are reset only when opening changed its width or height.
    if( w != graph.Q(folderNode) || h != graph.X(folderNode) ) {
      yguard.B.A.Z ec = folderNode.G();
      while(ec.C())
      {
        graph.A(ec.K(), yguard.B.J.M.B);
        ec.B();
      }
      
      ec = folderNode.M();
      while(ec.C())
      {
        graph.C(ec.K(), yguard.B.J.M.B);
        ec.B();        
      }
    }    
    
    graph.ô();
    
    graph.A(gnode.getNode(),true);
    gnode.setExpanded(true);
    graph.Ć();
    
    GNodeRenderer r = gnode.getRenderer();
    // Members are re-rendered only when the folder itself has a renderer.
    if( r != null ) {
      r.renderNode(getFont(), getNodesTextWidth(gnode));
      Set childenNodes = (Set)gnodeGroupMap.get(gnode);
      for(GNode childNode : (Set<GNode>)childenNodes)
      {
        GNodeRenderer rChild = childNode.getRenderer();
        if (rChild != null) {
          rChild.renderNode(getFont(), getNodesTextWidth(childNode));
        }
      }
    }
  }
  
  /**
   * Close the folder
   * @param gnode folder to collapse
   * @param fromScratch manage edges accordingly if close from scratch
   */
  public void closeFolder(GNode gnode, boolean fromScratch)
  {
    if(gnode == null)
      return;
    
    if(!gnode.isFolder())
      return;
    
    Y folderNode = gnode.getNode();
    
    boolean isFolderOpen = true;
    // Any exception while checking the folder state makes this a no-op.
    try
    {
        isFolderOpen = isFolderOpen(folderNode);
    }
    catch (Exception err)
    {
        return;
    }
    if(folderNode == null || !isFolderOpen)
      return;

    SA graph = view.H();
    
    double w = graph.Q(folderNode);
    double h = graph.X(folderNode);

    graph.Ë();
    hierarchy.Y(folderNode);    
    graph.¢();
    
    List hideEdgeList = (List)hideEdgeMap.get(folderNode);
    if( hideEdgeList == null ) {
      hideEdgeList = new LinkedList();
      hideEdgeMap.put(folderNode, hideEdgeList);
    }
    // The list is refilled on every close, so only the latest close's hidden edges are restored by
    // openFolder.
    hideEdgeList.clear();
    
    
    // Edges are reworked only when closing changed the folder size.
    if( w != graph.Q(folderNode) || h != graph.X(folderNode) ) {
      Set targetNodes = new HashSet();
      yguard.B.A.Z ec = folderNode.G();
      while(ec.C())
      {
        H edge = ec.K();
        graph.A(edge, yguard.B.J.M.B);
        ec.B();        
      }

      ec = folderNode.M();
      while(ec.C())
      {
        H edge = ec.K();
        graph.C(ec.K(), yguard.B.J.M.B);
        // Outside from-scratch mode, the first in-edge from each source is kept and later ones are
        // hidden and recorded for openFolder. From scratch, no edges are hidden here.
        if( !fromScratch ) {
          if( ! targetNodes.contains(edge.X()) )
            targetNodes.add(edge.X());
          else
          {
            graph.I(edge);
            if( ! hideEdgeList.contains(edge) )
              hideEdgeList.add(edge);
          }
        }
        ec.B();
      }
    }
    gnode.setExpanded(false);
  }

  private void removeDuplicateEdgesFromFolder()
  {
    Iterator it = gnodeGroupMap.keySet().iterator();
    while(it.hasNext())
    {
      GNode gnode = (GNode)it.next();
      removeDuplicateEdgesFromFolder(gnode);
    }
  }

  private void removeDuplicateEdgesFromFolder(GNode gnode)
  {
    Y folderNode = gnode.getNode();

    List hideEdgeList = (List)hideEdgeMap.get(folderNode);
    if( hideEdgeList == null ) {
      hideEdgeList = new LinkedList();
      hideEdgeMap.put(folderNode, hideEdgeList);
    }

    if(folderNode == null)
    {
      return;
    }
    // For every source, only its first in-edge to the folder stays visible; later ones are hidden
    // and recorded in hideEdgeMap.
    Set targetNodes = new HashSet();
    yguard.B.A.Z ec = folderNode.M();
    while(ec.C())
    {
      H edge = ec.K();
      graph.C(ec.K(), yguard.B.J.M.B);
      if( ! targetNodes.contains(edge.X()) )
        targetNodes.add(edge.X());
      else
      {
        graph.I(edge);
        if( ! hideEdgeList.contains(edge) )
          hideEdgeList.add(edge);
      }
      ec.B();
    }
  }

  /**
   * This stage runs the core layouter first and then removes the bends of every edge. It can lay
   * out any graph when no core layouter is set.
   */
  class RemoveBendsStage extends DA {
    public boolean canLayout(RA graph)
    {
      return getCoreLayouter() == null || getCoreLayouter().canLayout(graph);
    }

    public void doLayout(RA graph)
    {
      if (getCoreLayouter() != null)
        getCoreLayouter().doLayout(graph);
      removeBends(graph);
    }

    private void removeBends(RA graph)
    {
      yguard.B.A.Z ec = graph.t();

      while (ec.C())
      {
        P edgeLayout = graph.Q(ec.K());
        edgeLayout.z();
        ec.B();
      }
    }
  }
  
  public class GDefaultGraph2DRenderer extends Z
  {

    @Override
    public void paint(Graphics2D g2D, SA graph2d) {
      // Fractional metrics are switched on before every paint by the base renderer.
      g2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      super.paint(g2D, graph2d);

    }
  }
  
/**
 * Distance calculator for defining customized distance calculation:
 * nodes sharing the same folder parent are placed closer together.
 *
 */
private final class CustomDrawingDistanceCalculator extends yguard.B.G.H.A.I
{
  /**
   * Read from GNODE_ID_DPKEY at the start of each layout. Nodes sharing a folder parent get a
   * minimum distance of 4; all other pairs use the default. Each pair walks both nodes' edges
   * through getFolderParent.
   */
  private yguard.B.A.K gnodeDp;

  @Override
  public void initialize(RA graph, j layers, W ldp)
  {
    super.initialize(graph, layers, ldp);
    gnodeDp = graph.B(GNODE_ID_DPKEY);
  }

  @Override
  public double getMinDistance(RA graph, g layer, W ldp, Y left, Y right)
  {
      if( left != null && right != null )
      {
        String leftId = (String)gnodeDp.D(left);
        String rightId = (String)gnodeDp.D(right);
        GNode gnodeL = (GNode)gnodeMap.get(leftId);
        GNode gnodeR = (GNode)gnodeMap.get(rightId);
        if( gnodeL != null && gnodeR != null )
        {
          double min = 0;
          
          // Folder parents are looked up through the edges of each node in the pair.
          GNode parentL = getFolderParent(gnodeL);
          GNode parentR = getFolderParent(gnodeR);
          
          if( parentL!=null && parentR!=null )
          {
            if( parentL.equals(parentR) )
            {
              min = 4;
              return min;
            }
          }
        }
      }
      return super.getMinDistance(graph, layer, ldp, left, right);
    }
  }
}
